/*
 * Holds state shared across the app in public static fields with no locking. Each field starts at
 * null, zero, false or an empty list until some caller sets it, so any reader depends on a writer
 * having run first.
 */
package tv.huan.unity.util;

import java.util.ArrayList;
import java.util.List;

import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.downloader.bean.APK;

/**
 * 全局共享的数据
 */
public class Futils {

    // 后贴片广告配置（GetAppConfig 的 backAdConfig）
    public static String POST_VIDEO_ADID;
    public static String POST_VIDEO_URL;
    public static String POST_VIDEO_CLICK;
    public static int POST_VIDEO_MIN_NUM;
    public static int POST_VIDEO_MIN_DURATION;
    public static int POST_VIDEO_INTEVAL;
    public static int POST_VIDEO_FIRSTAD;

    // 下载中的应用
    public static List<APK> list = new ArrayList<>();

    public static Data data;

    // 由外部跳转进入的页面，返回时回到首页
    public static boolean isOtherCircleDetails;
    public static boolean isOtherCategory;
    public static boolean isOtherCircleSpecial;
    public static boolean isOtherHitShow;
    public static boolean isOtherVideo;
    public static boolean isOtherAct;
}
