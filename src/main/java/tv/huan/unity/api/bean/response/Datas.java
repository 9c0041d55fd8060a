/*
 * One entry of DataBean.datas, parsed by Gson. One shape serves several kinds of entry, so an
 * entry may carry a grid of Layout cells, a nested Data circle, a list of Rankings, or channel,
 * programme and wiki fields, with absent keys left null or 0.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;
import java.util.List;

public class Datas implements Serializable {
    private String id;
    private String title;
    private String titleColor;
    private int type;
    private String pic;
    private String url;
    private String[] access;
    private String[] videoTags;
    private List<VideoPointsBean> videoPoints;
    /**
     * Each Layout places one Config at a row and column with a size; the list keeps the JSON
     * order.
     */
    private List<Layout> layout;
    /**
     * Reuses the whole Data type, so one entry can nest a Data that itself holds lists of other
     * beans.
     */
    private Data circle;
    private List<Rankings> rankings;
    private String contentId;
    private int contentType;
    private String contentTitle;
    private String channelCode;
    private String channelName;
    private String programName;
    private String programStartTime;
    private String wikiId;
    private String wikiTitle;
    /**
     * Per-entry credit value; DataBean.totalCredit is a separate top-level number and nothing here
     * adds the two.
     */
    private int credit;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public int getType() {
        return type;
    }

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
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

    public List<Layout> getLayout() {
        return layout;
    }

    public Data getCircle() {
        return circle;
    }

    public List<Rankings> getRankings() {
        return rankings;
    }

    public String getContentId() {
        return contentId;
    }

    public int getContentType() {
        return contentType;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getProgramName() {
        return programName;
    }

    public String getProgramStartTime() {
        return programStartTime;
    }

    public String getWikiId() {
        return wikiId;
    }

    public String getWikiTitle() {
        return wikiTitle;
    }

    public int getCredit() {
        return credit;
    }
}
