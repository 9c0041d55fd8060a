/*
 * Wraps android.util.Log under one fixed tag and formats messages with String.format; when the
 * pattern needs more arguments than it got, it logs the error and then the raw message. Info and
 * debug output depend on DEBUG, errors do not.
 */
package com.lorvirel.edu.tvplayer.utils;

import android.util.Log;

import java.util.MissingFormatArgumentException;

public class EPLog {
    public static final String TAG = "TvCommunity-player";
    public static boolean DEBUG = true;

    public static void i(String msg, Object... args) {
        try {
            if (DEBUG) {
                // Example: i("%d items", 3) logs "3 items", while i("%d items") throws, is caught,
                // and logs "%d items" unchanged.
                Log.i(TAG, String.format(msg, args));
            }
        } catch (MissingFormatArgumentException e) {
            Log.e(TAG, "log", e);
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg, Object... args) {
        try {
            if (DEBUG) {
                Log.d(TAG, String.format(msg, args));
            }
        } catch (MissingFormatArgumentException e) {
            Log.e(TAG, "log", e);
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg, Object... args) {
        try {
            Log.e(TAG, String.format(msg, args));
        } catch (MissingFormatArgumentException e) {
            Log.e(TAG, "log", e);
            Log.e(TAG, msg);
        }
    }

    /**
     * A call with a Throwable as its second argument picks this overload over the varargs one, so
     * the stack trace is logged instead of being formatted into the text.
     */
    public static void e(String msg, Throwable throwable) {
        Log.e(TAG, msg, throwable);
    }

}
