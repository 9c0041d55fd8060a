/*
 * One item of Data.videos: a header with its own id, title, picture and url, plus a nested list of
 * ListData items. The header fields have setters, while list stays as parsed.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;
import java.util.List;

public class Video implements Serializable {
    private String videoId;
    private String title;
    private String pic;
    private String url;
    private List<ListData> list;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<ListData> getList() {
        return list;
    }
}
