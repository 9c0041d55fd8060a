/*
 * Plain data holder for one message: a type, cover and content, a channel with a time point, a
 * user id, business name, id, URL and words, plus a database id and an open flag. Nine of the
 * string getters (type id, the business name, id and URL, both channel fields, both time point
 * fields and user id) turn null or empty into "" and store it back, so they never return null.
 * getMsgType, getMsgCover, getMsgContent and getHuanWords return the field exactly as set, which
 * may be null. The four type constants are the values compared against getMsgType.
 */
package tv.huan.unity.entity;

import android.text.TextUtils;

public class MessBody {

    /**
     * Database row id; it stays 0 until setDbId is called.
     */
    private int dbId;
    private boolean isOpen;
    private String typeId;
    private String msgType;
    private String msgCover;
    private String msgContent;

    private String channelCode;
    private String channelName;
    private String pointTime;
    private String pointTimeId;

    private String userid;

    private String businessName;
    private String businessId;
    private String businessUrl;
    private String huanWords;

    /**
     * Compared against getMsgType with equals, so a match is exact and case-sensitive.
     */
    public final static String MESS_TYPE_INTERACT = "interact";
    public final static String MESS_TYPE_OPEN = "open";
    public final static String MESS_TYPE_ORDER = "order";
    public final static String MESS_TYPE_SORCE = "sorce";

    public String getTypeId() {
        // Null and empty both become "" and are written back to the field, so later calls return
        // "" until a setter stores null again.
        if (TextUtils.isEmpty(typeId))
            typeId = "";
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public String getBusinessName() {
        if (TextUtils.isEmpty(businessName))
            businessName = "";
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getBusinessId() {
        if (TextUtils.isEmpty(businessId))
            businessId = "";
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getBusinessUrl() {
        if (TextUtils.isEmpty(businessUrl))
            businessUrl = "";
        return businessUrl;
    }

    public void setBusinessUrl(String businessUrl) {
        this.businessUrl = businessUrl;
    }

    public String getHuanWords() {
        // Not normalised, so this can return null.
        return huanWords;
    }

    public void setHuanWords(String huanWords) {
        this.huanWords = huanWords;
    }

    public String getMsgType() {
        // No null normalisation here, so callers compare with the constant first, as in
        // MESS_TYPE_INTERACT.equals(getMsgType()), to avoid a null receiver.
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgCover() {
        return msgCover;
    }

    public void setMsgCover(String msgCover) {
        this.msgCover = msgCover;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getChannelCode() {
        if (TextUtils.isEmpty(channelCode))
            channelCode = "";
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getChannelName() {
        if (TextUtils.isEmpty(channelName))
            channelName = "";
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getPointTime() {
        if (TextUtils.isEmpty(pointTime))
            pointTime = "";
        return pointTime;
    }

    public void setPointTime(String pointTime) {
        this.pointTime = pointTime;
    }

    public String getPointTimeId() {
        if (TextUtils.isEmpty(pointTimeId))
            pointTimeId = "";
        return pointTimeId;
    }

    public void setPointTimeId(String pointTimeId) {
        this.pointTimeId = pointTimeId;
    }

    public String getUserid() {
        if (TextUtils.isEmpty(userid))
            userid = "";
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
