/*
 * One row in Datas.rankings; programHot is a raw string from JSON, so sorting by it as a number
 * needs parsing first.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;

public class Rankings implements Serializable {
    private String channelName;
    private String programName;
    private String programHot;

    public String getChannelName() {
        return channelName;
    }

    public String getProgramName() {
        return programName;
    }

    public String getProgramHot() {
        return programHot;
    }
}
