/*
 * code and content are package-private so HttpRequester fills them directly.
 */
package tv.huan.msgbox.utils;

/**
 * HttpRequester 的应答。
 */
public class HttpRespons {

	int code;

	String content;

	public String getContent() {
		return content;
	}

}
