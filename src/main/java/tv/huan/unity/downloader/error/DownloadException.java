/*
 * Checked exception that carries only a message, for download failures.
 */
package tv.huan.unity.downloader.error;

public class DownloadException extends Exception {

	private static final long serialVersionUID = 1L;

	public DownloadException(String string) {
		super(string);
	}

}
