/*
 * Holds one video-play record's circle and video fields, which a caller fills through setters;
 * OrganizeStatistic.setVideoPlay reads it, joins the two tag arrays into dash-separated strings
 * and copies the rest into a StatisticBean.
 */
package tv.huan.unity.statistic;

import java.io.Serializable;
import java.util.Arrays;

public class CircleDataBean implements Serializable {
    /**
     * Fixed id for Java serialization; changing it makes instances serialized earlier fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -2632917946054423717L;

    @Override
    public String toString() {
        // Builds a debug string. The arrays go through Arrays.toString, so {"a","b"} prints as [a,
        // b] and a null array as null; a null string field prints as 'null'.
        return "CircleDataBean{" +
                "circleid='" + circleid + '\'' +
                ", circlename='" + circlename + '\'' +
                ", circlestyle='" + circlestyle + '\'' +
                ", circletag=" + Arrays.toString(circletag) +
                ", isLike=" + isLike +
                ", isAttent=" + isAttent +
                ", video_id='" + video_id + '\'' +
                ", video_name='" + video_name + '\'' +
                ", video_type='" + video_type + '\'' +
                ", video_tag=" + Arrays.toString(video_tag) +
                ", video_source='" + video_source + '\'' +
                ", video_start_time='" + video_start_time + '\'' +
                ", video_end_time='" + video_end_time + '\'' +
                '}';
    }

    /**
     * 圈ID
     */
    private String circleid;

    /**
     * 圈名
     */
    private String circlename;

    /**
     * 圈类型
     */
    private String circlestyle;

    /**
     * 圈标签
     */
    private String[] circletag;
    /**
     * 是否喜欢
     */
    private boolean isLike = false;

    /**
     * 是否关注
     */
    private boolean isAttent = false;

    /**
     * 视频ID
     */
    private String video_id;

    /**
     * 视频名称
     */
    private String video_name;

    /**
     * 视频类型
     */
    private String video_type;

    /**
     * 视频标签
     */
    private String[] video_tag;

    /**
     * 视频来源
     */
    private String video_source;

    /**
     * 视频开始播放时间
     */
    private String video_start_time;

    /**
     * 视频结束播放时间
     */
    private String video_end_time;

    public String getCircleid() {
        return circleid;
    }

    public void setCircleid(String circleid) {
        this.circleid = circleid;
    }

    public String getCirclename() {
        return circlename;
    }

    public void setCirclename(String circlename) {
        this.circlename = circlename;
    }

    public String getCirclestyle() {
        return circlestyle;
    }

    public void setCirclestyle(String circlestyle) {
        this.circlestyle = circlestyle;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that edits it changes this bean.
     */
    public String[] getCircletag() {
        return circletag;
    }

    /**
     * Keeps the caller's array reference; setVideoPlay treats a null array as the single tag
     * "unknown".
     */
    public void setCircletag(String[] circletag) {
        this.circletag = circletag;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public String getVideo_type() {
        return video_type;
    }

    public void setVideo_type(String video_type) {
        this.video_type = video_type;
    }

    /**
     * Also returns the live array; setVideoPlay joins its elements with '-', e.g. {"hd","movie"}
     * becomes "hd-movie".
     */
    public String[] getVideo_tag() {
        return video_tag;
    }

    public void setVideo_tag(String[] video_tag) {
        this.video_tag = video_tag;
    }

    public String getVideo_source() {
        return video_source;
    }

    public void setVideo_source(String video_source) {
        this.video_source = video_source;
    }

    /**
     * setVideoPlay uses this value both as the report's event_time and as its video_start_time.
     */
    public String getVideo_start_time() {
        return video_start_time;
    }

    public void setVideo_start_time(String video_start_time) {
        this.video_start_time = video_start_time;
    }

    public String getVideo_end_time() {
        return video_end_time;
    }

    public void setVideo_end_time(String video_end_time) {
        this.video_end_time = video_end_time;
    }

    /**
     * Both flags start false and change only through setLike and setAttent.
     */
    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    /**
     * setVideoPlay copies this flag unchanged into StatisticBean.setAttent.
     */
    public boolean isAttent() {
        return isAttent;
    }

    public void setAttent(boolean attent) {
        isAttent = attent;
    }
}
