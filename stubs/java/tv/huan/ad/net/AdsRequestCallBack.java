// Stand-in for the Huan ad SDK (tv.huan.ad): answer to a video ad request.
package tv.huan.ad.net;

public interface AdsRequestCallBack {
    /**
     * url is the video to play, json the ad as JSON.
     */
    void requestSuccess(String serialNumber, String url, String json);

    void requestFail(Exception e);
}
