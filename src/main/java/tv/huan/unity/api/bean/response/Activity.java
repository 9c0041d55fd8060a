/*
 * Serializable so it can travel in an Intent or Bundle; having no setters, its fields are filled
 * reflectively, and absent values read as 0 or null.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;

public class Activity implements Serializable {
    private int type;
    private int themeType;
    private String contentId;
    private String pic;
    private String url;

    public int getType() {
        return type;
    }

    public int getThemeType() {
        return themeType;
    }

    public String getContentId() {
        return contentId;
    }

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }
}
