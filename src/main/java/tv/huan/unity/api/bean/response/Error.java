/*
 * Server status; RetrofitUtil treats code 0 as success and passes any other code with info to
 * onError.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;

public class Error implements Serializable {
    private int code;
    private String info;

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }
}
