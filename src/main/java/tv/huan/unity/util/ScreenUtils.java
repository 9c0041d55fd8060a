/*
 * Reads the screen density in dots per inch from the display metrics.
 */
package tv.huan.unity.util;

import android.content.Context;

public class ScreenUtils {

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
