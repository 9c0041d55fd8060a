// Stand-in for Umeng's common SDK (com.umeng.commonsdk): set-up only; see MobclickAgent's stand-in.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_BOX = 2;

    public static void init(Context context, String appKey, String channelName, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
