/*
 * Serializable ad settings with getter-only fields; absent ints read as 0, which cannot be told
 * apart from an explicit 0, and an absent adId reads as null.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;

public class BackAdConfig implements Serializable {
    private String adId;
    private int firstAd;
    private int inteval;
    private int minDuration;
    private int minNum;

    public String getAdId() {
        return adId;
    }

    public int getFirstAd() {
        return firstAd;
    }

    public int getInteval() {
        return inteval;
    }

    public int getMinDuration() {
        return minDuration;
    }

    public int getMinNum() {
        return minNum;
    }
}
