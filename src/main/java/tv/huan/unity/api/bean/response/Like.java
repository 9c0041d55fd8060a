/*
 * One item of Data.like, naming a content by type, id and title with a picture; fields stay null
 * or 0 when their keys are absent.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;

public class Like implements Serializable {
    private int contentType;
    private String contentId;
    private String contentTitle;
    private String pic;

    public int getContentType() {
        return contentType;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getPic() {
        return pic;
    }
}
