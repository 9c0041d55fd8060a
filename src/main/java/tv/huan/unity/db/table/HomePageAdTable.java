/*
 * Maps one cached home page ad to a row of the ORMLite table HomePageAdTable, with one String
 * column per field under the same name plus an int key. ORMLite builds instances through the
 * no-argument constructor and sets the fields itself. Callers fill a new row with the setters
 * before saving and read a few fields back through the getters. Several columns (activity, appid,
 * extend1 to extend3, icon, opentype, videoid, viewType) have a setter but no getter, so outside
 * ORMLite only toString shows them.
 */
package tv.huan.unity.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 首页广告位缓存，内容取自广告 SDK 返回的 AdData，HomePageAdDao 按 adId 每个广告位保留一行
 */
@DatabaseTable(tableName = "HomePageAdTable")
public class HomePageAdTable {

    /**
     * The database fills in this key on insert, and it stays 0 on an object not yet saved. Since
     * adId carries no unique or id flag, nothing in this mapping stops two rows from having the
     * same adId.
     */
    @DatabaseField(generatedId = true)
    private int id;

    //广告位id
    @DatabaseField(columnName = "adId")
    private String adId;

    @DatabaseField(columnName = "activity")
    private String activity;

    @DatabaseField(columnName = "appid")
    private String appid;

    @DatabaseField(columnName = "extend1")
    private String extend1;

    @DatabaseField(columnName = "extend2")
    private String extend2;

    @DatabaseField(columnName = "extend3")
    private String extend3;

    @DatabaseField(columnName = "icon")
    private String icon;

    //落地页类型：S 应用，P 网页，B 图集，M 视频
    @DatabaseField(columnName = "ldpType")
    private String ldpType;

    @DatabaseField(columnName = "opentype")
    private String opentype;

    @DatabaseField(columnName = "packages")
    private String packages;

    //广告图片地址
    @DatabaseField(columnName = "src")
    private String src;

    @DatabaseField(columnName = "url")
    private String url;

    @DatabaseField(columnName = "videoid")
    private String videoid;

    @DatabaseField(columnName = "viewType")
    private String viewType;

    public HomePageAdTable() {
        // empty constructor needed by ORMLite
    }

    /**
     * Lists every column and shows unset ones as 'null' inside quotes, e.g. adId='null' when no ad
     * id was set.
     */
    @Override
    public String toString() {
        return "HomePageAdTable{" +
                "id=" + id +
                ", adId='" + adId + '\'' +
                ", activity='" + activity + '\'' +
                ", appid='" + appid + '\'' +
                ", extend1='" + extend1 + '\'' +
                ", extend2='" + extend2 + '\'' +
                ", extend3='" + extend3 + '\'' +
                ", icon='" + icon + '\'' +
                ", ldpType='" + ldpType + '\'' +
                ", opentype='" + opentype + '\'' +
                ", packages='" + packages + '\'' +
                ", src='" + src + '\'' +
                ", url='" + url + '\'' +
                ", videoid='" + videoid + '\'' +
                ", viewType='" + viewType + '\'' +
                '}';
    }

    /**
     * Returns 0 until ORMLite has inserted the row or loaded it from the table.
     */
    public int getId() {
        return id;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setExtend1(String extend1) {
        this.extend1 = extend1;
    }

    public void setExtend2(String extend2) {
        this.extend2 = extend2;
    }

    public void setExtend3(String extend3) {
        this.extend3 = extend3;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns the stored code as is; a value outside S, P, B and M is not checked here.
     */
    public String getLdpType() {
        return ldpType;
    }

    public void setLdpType(String ldpType) {
        this.ldpType = ldpType;
    }

    public void setOpentype(String opentype) {
        this.opentype = opentype;
    }

    public String getPackages() {
        return packages;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }
}
