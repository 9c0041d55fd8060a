/*
 * One point in a video's timeline: an int time with an ad id and a url, listed under videoPoints
 * in several beans.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;

public class VideoPointsBean implements Serializable {
    private int time;
    private String adId;
    private String url;

    public int getTime() {
        return time;
    }

    public String getAdId() {
        return adId;
    }

    public String getUrl() {
        return url;
    }
}
