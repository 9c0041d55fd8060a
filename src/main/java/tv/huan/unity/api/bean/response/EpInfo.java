/*
 * Pairs an episode number with its video id, as listed under epInfo in Data and Teleplay.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;

public class EpInfo implements Serializable {
    private int episode;
    private String epsVid;

    public int getEpisode() {
        return episode;
    }

    public String getEpsVid() {
        return epsVid;
    }
}
