/*
 * Static mutable values shared across the process; counters start at zero and strings empty.
 */
package com.lorvirel.edu.tvplayer.utils;

public class EPVideoPlayUtils {

    public static String VIDEO_AD_ID = "";
    public static int VIDEO_PLAY_NUM = 0;
    public static String AD_VIDEO_PLAY_URL = "";
    public static String AD_VIDEO_CLICK_URL = "";
    public static int AD_REQUEST_NUM = 0; // 调用广告接口的次数

}
