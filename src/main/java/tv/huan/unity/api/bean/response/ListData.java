/*
 * One item inside a Video's list, parsed by Gson, with an Owner and timed video points.
 * isAttention and likeNum have setters so callers can update the follow state and like count on
 * the parsed object; the other fields are read-only.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;
import java.util.List;

public class ListData implements Serializable {
    private String id;
    private String title;
    private String pic;
    private String url;
    /**
     * An int as sent, not a boolean; setIsAttention stores whatever value it is given without a
     * range check.
     */
    private int isAttention;
    private int likeNum;
    private Owner owner;
    private String[] access;
    private String[] videoTags;
    private List<VideoPointsBean> videoPoints;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }

    public int getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(int isAttention) {
        this.isAttention = isAttention;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public Owner getOwner() {
        return owner;
    }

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
