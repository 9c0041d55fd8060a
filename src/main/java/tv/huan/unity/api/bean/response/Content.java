/*
 * Holds one content item from Data.contents, parsed by Gson, with a nested User. Its only two
 * setters let callers update the like count and the liked flag on the parsed object without
 * parsing it again.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;
import java.util.List;

public class Content implements Serializable {
    private int type;
    private int contentType;
    private String contentId;
    private String contentTitle;
    private String title;
    private String subTitle;
    private String pic;
    private String color;
    private String url;
    private int hitNum;
    private int likeNum;
    private boolean hitLike;
    /**
     * Filled from the nested "user" object and left null when that key is absent.
     */
    private User user;
    private String[] access;
    private String[] videoTags;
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

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getPic() {
        return pic;
    }

    public String getColor() {
        return color;
    }

    public String getUrl() {
        return url;
    }

    public int getHitNum() {
        return hitNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    /**
     * Stores the given count as is; nothing here ties it to hitLike, so a caller changing the like
     * state must set both.
     */
    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public boolean isHitLike() {
        return hitLike;
    }

    public void setHitLike(boolean hitLike) {
        this.hitLike = hitLike;
    }

    public User getUser() {
        return user;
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
