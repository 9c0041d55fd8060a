/*
 * Fans each analytics call out to both UmengCommon and BaiduCommon with the same arguments, so one
 * call is recorded by both services. Each method creates new instances of the two reporters per
 * call, which works because neither reporter holds state. UmengCommon is called first in every
 * method, so an exception thrown there stops the Baidu report for that call. Some methods also log
 * their key arguments before forwarding.
 */
package tv.huan.unity.ui.common;

import android.content.Context;

import tv.huan.unity.util.Log;

public class BaseCommon implements Common {

    public void setFullScreenEvent(Context context,String vid) {
        new UmengCommon().setFullScreenEvent(context,vid);
        new BaiduCommon().setFullScreenEvent(context,vid);
    }

    /**
     * Passes the tag array on as given, null included; each reporter replaces a null array with
     * the single tag "unknown" itself.
     */
    @Override
    public void setVideoEvent(Context context, String vid, String vname, String[] vtags, String vdu, String wdu,
                              int du) {
        Log.d("BaseCommon", "setVideoEvent : id:" + vid + " name:" + vname);
        new UmengCommon().setVideoEvent(context, vid, vname, vtags, vdu, wdu, du);
        new BaiduCommon().setVideoEvent(context, vid, vname, vtags, vdu, wdu, du);
    }

    /**
     * AllPlaceholderFragment calls this when a circle item is clicked, passing the content kind as
     * a decimal string.
     */
    public void setCircleClick(Context context,String circleId,String circleTitle,String circleType){
        Log.d("BaseCommon", "setPlayStart : id:" + circleId + " circleTitle:" + circleTitle + " circleType:" + circleType);
        new UmengCommon().setCircleClick(context,circleId,circleTitle,circleType);
        new BaiduCommon().setCircleClick(context,circleId,circleTitle,circleType);
    }

    public void setLikeNum(Context context,String vId,String vName,String vTag,String vType){
        new UmengCommon().setLikeNum(context,vId,vName,vTag,vType);
        new BaiduCommon().setLikeNum(context,vId,vName,vTag,vType);
    }

    public void setAttent(Context context,String cId,String cTitle,String cType){
        new UmengCommon().setAttent(context,cId,cTitle,cType);
        new BaiduCommon().setAttent(context,cId,cTitle,cType);
    }

    public void setOrder(Context context,String channelCode,String programName,String wikiId,String startTime){
        new UmengCommon().setOrder(context,channelCode,programName,wikiId,startTime);
        new BaiduCommon().setOrder(context,channelCode,programName,wikiId,startTime);
    }

    @Override
    public void setPlayStart(Context context,String vId,String vName,String startTime){
        Log.d("BaseCommon", "setPlayStart : id:" + vId + " name:" + vName);
        new UmengCommon().setPlayStart(context,vId,vName,startTime);
        new BaiduCommon().setPlayStart(context,vId,vName,startTime);
    }

    /**
     * The error time and code are logged here, but only the Baidu reporter forwards the error
     * code.
     */
    @Override
    public void setPlayError(Context context,String vId,String vName,String errorTime,String errorCode){
        Log.d("BaseCommon", "setPlayError : id:" + vId + " name:" + vName + " errorTime" + errorTime
                + " code:" + errorCode);
        new UmengCommon().setPlayError(context,vId,vName,errorTime,errorCode);
        new BaiduCommon().setPlayError(context,vId,vName,errorTime,errorCode);
    }
}
