/*
 * One home page menu entry, holding only its name from JSON.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;

public class HomePageMenu implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
