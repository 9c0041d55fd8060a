/*
 * Reports user actions through MobclickAgent. Most methods send only a bare event id, and their
 * other arguments are not sent. Only setVideoEvent builds an attribute map and a numeric value,
 * and it sends them under two event ids. No state is kept, so a new instance per call, as
 * BaseCommon creates, is enough.
 */
package tv.huan.unity.ui.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import tv.huan.unity.util.Log;

public class UmengCommon implements Common {

    public void setFullScreenEvent(Context context,String vid){
        MobclickAgent.onEvent(context, "full_screen");
    }

    /**
     * Joins the tags with '-' ({"a","b"} gives "a-b") and uses "unknown" for a null array. It then
     * sends one map of id, name, vdu, wdu and tags twice, with du as the numeric value: first as
     * "video" and then as "video_compute".
     */
    @Override
    public void setVideoEvent(Context context, String vid, String vname, String[] vtags, String vdu, String wdu,
                              int du) {
        if (vtags == null) {
            vtags = new String[]{"unknown"};
        }
        StringBuffer stringBuffer = new StringBuffer();
        int count = vtags.length;
        for (int i = 0; i < count; i++) {
            stringBuffer.append(vtags[i]);
            if (i != count - 1)
                stringBuffer.append('-');
        }

        Map<String, String> map_value = new HashMap<>();
        map_value.put("vid", vid);
        map_value.put("vname", vname);
        map_value.put("vdu", vdu);
        map_value.put("wdu", wdu);
        Log.d("TvCommunity", "vtags :" + stringBuffer.toString());
        map_value.put("vtag", stringBuffer.toString());
        MobclickAgent.onEventValue(context, "video", map_value, du);
        MobclickAgent.onEventValue(context, "video_compute", map_value, du);
    }

    /**
     * Logs the circle id, title and type, but the event itself carries no attributes.
     */
    public void setCircleClick(Context context,String circleId,String circleTitle,String circleType){
        Log.i("UmengCommon","cid:"+circleId+" title:"+circleTitle+" type:"+circleType);
        MobclickAgent.onEvent(context, "circle_click");
    }

    public void setLikeNum(Context context,String vId,String vName,String vTag,String vType){
        MobclickAgent.onEvent(context, "like_num");
    }

    public void setAttent(Context context,String cId,String cTitle,String cType){
        MobclickAgent.onEvent(context, "id_attent");
    }

    public void setOrder(Context context,String channelCode,String programName,String wikiId,String startTime){
        MobclickAgent.onEvent(context, "id_order");
    }

    @Override
    public void setPlayStart(Context context,String vId,String vName,String startTime){
        MobclickAgent.onEvent(context, "play_start");
    }

    /**
     * The error code is not reported to this service; BaiduCommon carries it.
     */
    @Override
    public void setPlayError(Context context,String vId,String vName,String errorTime,String errorCode){
        MobclickAgent.onEvent(context, "play_error");
    }
}
