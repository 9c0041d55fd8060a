/*
 * Mutable holder for one app to download, filled through setters. The icon is kept as an int, and
 * status uses the codes above, starting at 0 for a new object.
 */
package tv.huan.unity.downloader.bean;

/**
 * 一个待下载的应用。status：0 未下载，1 下载中，2 已下载，3 已暂停，5 已安装
 */
public class APK {

    private String name;
    private String packageName;
    private String url;
    private int icon;
    private int status;

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any int is accepted, with no check against the listed codes.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
