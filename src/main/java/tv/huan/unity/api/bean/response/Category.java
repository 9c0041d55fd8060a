/*
 * Serializable category entry with read-only id, title and layout type; an absent type reads as 0,
 * which is neither listed layout.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;

public class Category implements Serializable {
    private String id;
    private String title;
    // 分类页的布局：3 三列，4 四列
    private int type;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
