/*
 * Author of a ListData item: nickname, picture and a creation time kept as the raw JSON string,
 * not parsed into a date.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;

public class Owner implements Serializable {
    private String nickName;
    private String pic;
    private String createdAt;

    public String getNickName() {
        return nickName;
    }

    public String getPic() {
        return pic;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
