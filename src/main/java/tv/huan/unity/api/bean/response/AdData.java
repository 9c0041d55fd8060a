/*
 * Serializable ad record with only getters. Every field is a string, including numeric-looking
 * ones such as opentype and viewType. Callers therefore compare or parse text themselves and must
 * handle null when a value is absent.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;

public class AdData implements Serializable {
    private String adId;
    private String src;
    private String url;
    private String ldpType;
    /**
     * Returned as-is; nothing here splits or parses the packages value.
     */
    private String packages;
    private String activity;
    private String appid;
    /**
     * extend1 to extend3 are untyped extra strings passed through unchanged.
     */
    private String extend1;
    private String extend2;
    private String extend3;
    private String icon;
    private String opentype;
    private String videoid;
    private String viewType;

    public String getAdId() {
        return adId;
    }

    public String getSrc() {
        return src;
    }

    public String getUrl() {
        return url;
    }

    public String getLdpType() {
        return ldpType;
    }

    public String getPackages() {
        return packages;
    }

    public String getActivity() {
        return activity;
    }

    public String getAppid() {
        return appid;
    }

    public String getExtend1() {
        return extend1;
    }

    public String getExtend2() {
        return extend2;
    }

    public String getExtend3() {
        return extend3;
    }

    public String getIcon() {
        return icon;
    }

    public String getOpentype() {
        return opentype;
    }

    public String getVideoid() {
        return videoid;
    }

    public String getViewType() {
        return viewType;
    }
}
