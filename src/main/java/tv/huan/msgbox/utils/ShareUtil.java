/*
 * Lazily created singleton whose getShareConfig builds a new XmppShareConfig for the given context
 * on each call.
 */
package tv.huan.msgbox.utils;

import android.content.Context;

/**
 * 取得 SDK 的配置（"devicesInfo" 偏好文件）。
 */
public class ShareUtil {

	private static ShareUtil instance;

	public static ShareUtil getInstance() {
		if (instance == null) {
			instance = new ShareUtil();
		}
		return instance;
	}

	public XmppShareConfig getShareConfig(Context context) {
		return new XmppShareConfig(context);
	}

}
