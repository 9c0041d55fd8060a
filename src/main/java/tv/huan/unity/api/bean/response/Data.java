/*
 * Holds the payload under "data" in a DataBean reply, and also the circle inside a Datas entry,
 * parsed by Gson from field names. One class serves many actions, so each reply fills only the
 * keys it sends and leaves the rest at 0, null or false. Callers should null-check every list
 * before use. It carries scalar detail fields, paging counters, episode info and lists of the
 * other response beans.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;
import java.util.List;

public class Data implements Serializable {
    private String id;
    private String title;
    private String url;
    private String name;
    private int type;
    private int contentType;
    private String contentId;
    private String pic;
    private String picBg;
    private String cover;
    private String content;
    private String date;
    private String[] access;
    private String[] tags;
    private String circleClassId;
    private String circleClassTitle;
    private String classTitle;
    /**
     * Kept as the int sent in the JSON, not as a boolean, so any integer the server sends is kept
     * unchanged.
     */
    private int isAttention;
    private int wikiIsAttention;
    private int likeNum;
    private boolean hitLike;
    private int state;
    private String apkDownUrl;
    private String apkVerName;
    private String download;
    /**
     * ctg, vid, total, page, pageSize and epInfo share their names with Teleplay's fields; a reply
     * may send them here at top level or inside the teleplay object, and each copy is filled only
     * from keys at its own level.
     */
    private String ctg;
    private String vid;
    private int total;
    private int page;
    private int pageSize;
    private List<EpInfo> epInfo;
    private BackAdConfig backAdConfig;
    private Teleplay teleplay;
    private List<String> modules;
    private List<Hot> hots;
    private List<Recommand> recommands;
    private List<Program> programs;
    private List<Video> videos;
    private List<Topic> topics;
    /**
     * Gson matches the JSON key "activitys" exactly, so renaming this field changes which key
     * fills it.
     */
    private List<Activity> activitys;
    private List<Image> images;
    private List<Like> like;
    private List<Content> contents;
    private List<Category> categories;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getContentType() {
        return contentType;
    }

    public String getContentId() {
        return contentId;
    }

    public String getPic() {
        return pic;
    }

    public String getPicBg() {
        return picBg;
    }

    public String getCover() {
        return cover;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String[] getAccess() {
        return access;
    }

    public String[] getTags() {
        return tags;
    }

    public String getCircleClassId() {
        return circleClassId;
    }

    public String getCircleClassTitle() {
        return circleClassTitle;
    }

    public String getClassTitle() {
        return classTitle;
    }

    public int getIsAttention() {
        return isAttention;
    }

    public int getWikiIsAttention() {
        return wikiIsAttention;
    }

    public int getLikeNum() {
        return likeNum;
    }

    /**
     * Returns false both when the JSON sent false and when it had no hitLike key, since a missing
     * boolean stays at its default.
     */
    public boolean getHitLike() {
        return hitLike;
    }

    public int getState() {
        return state;
    }

    public String getApkDownUrl() {
        return apkDownUrl;
    }

    public String getApkVerName() {
        return apkVerName;
    }

    public String getDownload() {
        return download;
    }

    public String getCtg() {
        return ctg;
    }

    public String getVid() {
        return vid;
    }

    public int getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Each EpInfo pairs an episode number with its vid, in the order the JSON array lists them.
     */
    public List<EpInfo> getEpInfo() {
        return epInfo;
    }

    public BackAdConfig getBackAdConfig() {
        return backAdConfig;
    }

    public Teleplay getTeleplay() {
        return teleplay;
    }

    public List<String> getModules() {
        return modules;
    }

    public List<Hot> getHots() {
        return hots;
    }

    public List<Recommand> getRecommands() {
        return recommands;
    }

    public List<Program> getPrograms() {
        return programs;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public List<Activity> getActivitys() {
        return activitys;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<Like> getLike() {
        return like;
    }

    public List<Content> getContents() {
        return contents;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public String getUrl() {
        return url;
    }
}
