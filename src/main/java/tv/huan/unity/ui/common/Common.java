/*
 * Lists the analytics events a page can report: full-screen, video play with its durations, circle
 * click, like, follow, play start and play error. Each takes a Context plus the item's ids and
 * names, mostly as strings.
 */
package tv.huan.unity.ui.common;

import android.content.Context;

/**
 * 第三方统计事件
 */
public interface Common {

    void setFullScreenEvent(Context context, String vid);

    void setVideoEvent(Context context, String vid, String vname, String[] vtags, String vdu, String wdu, int du);

    void setCircleClick(Context context, String circleId, String circleTitle, String circleType);

    void setLikeNum(Context context, String vId, String vName, String vTag, String vType);

    void setAttent(Context context, String cId, String cTitle, String cType);

    void setPlayStart(Context context, String vId, String vName, String startTime);

    void setPlayError(Context context, String vId, String vName, String errorTime, String errorCode);
}
