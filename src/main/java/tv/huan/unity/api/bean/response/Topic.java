/*
 * One item of Data.topics with id, title, picture and date, the date kept as the raw JSON string.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;

public class Topic implements Serializable {
    private String id;
    private String title;
    private String pic;
    private String date;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getDate() {
        return date;
    }
}
