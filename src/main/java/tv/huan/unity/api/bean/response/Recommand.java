/*
 * One item of Data.recommands, parsed by Gson; its fields are Hot's without picType, every getter
 * returns the parsed value, and tags comes back as the array itself rather than a copy.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;

public class Recommand implements Serializable {
    private int type;
    private int themeType;
    private String contentId;
    private String title;
    private String pic;
    private String color;
    private String flag;
    private String url;
    private String[] tags;

    public int getType() {
        return type;
    }

    public int getThemeType() {
        return themeType;
    }

    public String getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getColor() {
        return color;
    }

    public String getFlag() {
        return flag;
    }

    public String getUrl() {
        return url;
    }

    public String[] getTags() {
        return tags;
    }
}
