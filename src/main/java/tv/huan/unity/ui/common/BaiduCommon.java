/*
 * Reports user actions to the StatService analytics library. Each method builds a new string map
 * of attributes from some of its arguments. It then sends one event with a fixed event id, a fixed
 * label and a count argument of 1. No state is kept between calls, so a new instance per call, as
 * BaseCommon creates, behaves the same as a shared one.
 */
package tv.huan.unity.ui.common;

import android.content.Context;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.Map;

import tv.huan.unity.util.Log;

public class BaiduCommon implements Common {

    public void setFullScreenEvent(Context context,String vid) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("videoId", vid);
        StatService.onEvent(context, "full_screen", "用户点击全屏", 1, attributes);
    }

    /**
     * Joins the tags with '-': {"news","sport"} gives "news-sport" and an empty array gives "". A
     * null array is reported as the single tag "unknown". The event carries only name, id, joined
     * tags and du as a decimal string; vdu and wdu are not sent to this service.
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

        Log.w("TvCommunity", "vtags :" + stringBuffer.toString());
        Map<String, String> attributes = new HashMap<>();
        attributes.put("vname", vname);
        attributes.put("vid", vid);
        attributes.put("vtag", stringBuffer.toString());
        attributes.put("du", du + "");
        StatService.onEvent(context, "video", "视频播放次数统计", 1, attributes);
    }

    /**
     * Sends the circle id and title as attributes; the circle type appears only in the log line.
     */
    public void setCircleClick(Context context,String circleId,String circleTitle,String circleType){
        Log.i("BaiduCommon","cid:"+circleId+" title:"+circleTitle+" type:"+circleType);
        Map<String, String> attributes = new HashMap<>();
        attributes.put("circle_id", circleId);
        attributes.put("circle_title", circleTitle);
        StatService.onEvent(context, "circle_click", "圈子点击次数统计", 1, attributes);
    }

    /**
     * Of the four video arguments, only the video name is attached to the event.
     */
    public void setLikeNum(Context context,String vId,String vName,String vTag,String vType){
        Map<String, String> attributes = new HashMap<>();
        attributes.put("video_name", vName);
        StatService.onEvent(context, "like_num", "视频点赞数统计", 1, attributes);
    }

    public void setAttent(Context context,String cId,String cTitle,String cType){
        Map<String, String> attributes = new HashMap<>();
        attributes.put("circle_title", cTitle);
        StatService.onEvent(context, "id_attent", "圈子关注次数统计", 1, attributes);
    }

    /**
     * Attaches the channel code and wikiId; programName and startTime are not sent.
     */
    public void setOrder(Context context,String channelCode,String programName,String wikiId,String startTime){
        Map<String, String> attributes = new HashMap<>();
        attributes.put("channelCode", channelCode);
        attributes.put("wikiId", wikiId);
        StatService.onEvent(context, "id_order", "预约操作统计", 1, attributes);
    }

    @Override
    public void setPlayStart(Context context,String vId,String vName,String startTime){
        Map<String, String> attributes = new HashMap<>();
        attributes.put("video_name", vName);
        StatService.onEvent(context, "play_start", "视频请求次数统计", 1, attributes);
    }

    /**
     * Attaches the video name and error code; vId and errorTime are not sent.
     */
    @Override
    public void setPlayError(Context context,String vId,String vName,String errorTime,String errorCode){
        Map<String, String> attributes = new HashMap<>();
        attributes.put("video_name", vName);
        attributes.put("error_code", errorCode);
        StatService.onEvent(context, "play_error", "视频播放失败次数统计", 1, attributes);
    }
}
