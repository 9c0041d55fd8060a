package com.lorvirel.edu.tvplayer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.Locale;

public class EPUtils {

    /**
     * A dialog with the given title and message; a button is added only for non-empty text, and
     * both buttons report to the same listener.
     */
    public static Dialog createCommonDialog(Activity activity, String title, String msg, String okText,
                                            String cancelText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg);
        if (!TextUtils.isEmpty(okText)) {
            builder.setPositiveButton(okText, listener);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText, listener);
        }
        return builder.create();
    }

    /**
     * The same dialog without a message.
     */
    public static Dialog createCommonDialog(Activity activity, String title, String okText, String cancelText,
                                            DialogInterface.OnClickListener listener) {
        return createCommonDialog(activity, title, null, okText, cancelText, listener);
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on: 65000 gives "01:05".
     */
    public static String stringForTime(int timeMs) {
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
