/*
 * Payload of the home page menu reply; menus keeps the JSON order and is null when absent.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;
import java.util.ArrayList;

public class HomePageResult implements Serializable {
    private ArrayList<HomePageMenu> menus;

    public ArrayList<HomePageMenu> getMenus() {
        return menus;
    }
}
