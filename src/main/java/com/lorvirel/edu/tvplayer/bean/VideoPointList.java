package com.lorvirel.edu.tvplayer.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Video points of one video: the player looks the entry up by videoId (or by play index) and,
 * when the position reaches a point's time in seconds, shows that point's ad or page.
 */
public class VideoPointList implements Serializable {
    private String videoId;
    private String[] tags;
    private List<VideoPointsBean> videoPoints;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public List<VideoPointsBean> getVideoPoints() {
        return videoPoints;
    }

    public void setVideoPoints(List<VideoPointsBean> videoPoints) {
        this.videoPoints = videoPoints;
    }

    /**
     * One point: time in seconds from the start of the video, the page url and the ad id.
     */
    public static class VideoPointsBean implements Serializable {
        private int time;
        private String url;
        private String adId;

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getAdId() {
            return adId;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }
    }
}
