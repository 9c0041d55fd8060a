/*
 * Wraps android.util.Log so each call is dropped while the public static DEBUG flag is false. The
 * flag is read on every call, so changing it at run time takes effect at once.
 */
package tv.huan.unity.util;

/**
 * 日志工具类，DEBUG 为 false 时不输出
 */
public class Log {

    /**
     * Starts as true, so output is on until something clears it.
     */
    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG) android.util.Log.e(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) android.util.Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (DEBUG) android.util.Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (DEBUG) android.util.Log.w(tag, msg);
    }
}
