/*
 * Forwards messages to the Android log at five levels, always under the fixed TAG with MSG_ADD put
 * before the text; the tag argument is not used.
 */
package tv.huan.msgbox.utils;

public class Log {

	public static final String TAG = "MSGBOXSDK";

	public static final String MSG_ADD = "msgbox";

	/**
	 * Returns false, so the negated check in every method passes and every message is written.
	 */
	private static boolean getLogState() {
		return false;
	}

	public static void v(String tag, String msg) {
		if (!getLogState()) {
			android.util.Log.v(TAG, MSG_ADD + msg);
		}
	}

	public static void d(String tag, String msg) {
		if (!getLogState()) {
			android.util.Log.d(TAG, MSG_ADD + msg);
		}
	}

	public static void i(String tag, String msg) {
		if (!getLogState()) {
			android.util.Log.i(TAG, MSG_ADD + msg);
		}
	}

	public static void w(String tag, String msg) {
		if (!getLogState()) {
			android.util.Log.w(TAG, MSG_ADD + msg);
		}
	}

	public static void e(String tag, String msg) {
		if (!getLogState()) {
			android.util.Log.e(TAG, MSG_ADD + msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (!getLogState()) {
			android.util.Log.w(TAG, MSG_ADD + msg, tr);
		}
	}
}
