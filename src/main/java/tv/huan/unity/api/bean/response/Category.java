package tv.huan.unity.api.bean.response;

import java.io.Serializable;

public class Category implements Serializable {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
