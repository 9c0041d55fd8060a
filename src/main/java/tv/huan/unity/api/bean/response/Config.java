/*
 * Holds one configured grid cell's content, read from JSON by Gson, which fills the private fields
 * by name and leaves absent keys at 0 or null. Layout.config points to one of these, and with only
 * getters the parsed values can be read but not changed.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;
import java.util.List;

public class Config implements Serializable {
    private int type;
    private int contentType;
    private String contentId;
    private String contentTitle;
    private String relationId;
    private String pic;
    private String picTitle;
    private String url;
    private int show;
    private int cornerStyle;
    private String cornerColor;
    private String cornerContent;
    private int isAd;
    private String adId;
    private int videoRecommend;
    private String[] access;
    private String[] videoTags;
    /**
     * Each entry carries an int time, an ad id and a url; the list is null when the JSON has no
     * videoPoints key.
     */
    private List<VideoPointsBean> videoPoints;

    public int getType() {
        return type;
    }

    public int getContentType() {
        return contentType;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getRelationId() {
        return relationId;
    }

    public String getPic() {
        return pic;
    }

    public String getPicTitle() {
        return picTitle;
    }

    public String getUrl() {
        return url;
    }

    public int getShow() {
        return show;
    }

    public int getCornerStyle() {
        return cornerStyle;
    }

    public String getCornerColor() {
        return cornerColor;
    }

    public String getCornerContent() {
        return cornerContent;
    }

    public int getIsAd() {
        return isAd;
    }

    public String getAdId() {
        return adId;
    }

    public int getVideoRecommend() {
        return videoRecommend;
    }

    /**
     * Hands back the parsed array itself rather than a copy, so a caller changing its elements
     * changes this object too.
     */
    public String[] getAccess() {
        return access;
    }

    public String[] getVideoTags() {
        return videoTags;
    }

    public List<VideoPointsBean> getVideoPoints() {
        return videoPoints;
    }
}
