/*
 * Forwards a custom event with one label, unchanged, to the analytics library's MobclickAgent.
 */
package tv.huan.unity.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class MobClickAgentWrapper {

    /**
     * 带一个标签的友盟自定义事件
     */
    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }
}
