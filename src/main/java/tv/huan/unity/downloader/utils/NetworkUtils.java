/*
 * Turns a download URL into the local file name used for the downloaded file.
 */
package tv.huan.unity.downloader.utils;

public class NetworkUtils {

    /**
     * 下载地址最后一段（去掉 ? 后的参数）作为本地文件名
     */
    public static String getFileNameFromUrl(String url) {
        int query = url.indexOf('?');
        String path = query >= 0 ? url.substring(0, query) : url;
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
