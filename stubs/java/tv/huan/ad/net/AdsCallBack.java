// Stand-in for the Huan ad SDK (tv.huan.ad): answer to a fixed-click ad request.
package tv.huan.ad.net;

import tv.huan.ad.bean.AdContentStyle;

public interface AdsCallBack {
    /**
     * content is the ad as JSON.
     */
    void requestSuccess(AdContentStyle adContentStyle, String content);

    void requestFail(Exception e);
}
