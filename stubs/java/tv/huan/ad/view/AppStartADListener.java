// Stand-in for the Huan ad SDK (tv.huan.ad): events of the start-up (splash) ad view.
package tv.huan.ad.view;

public interface AppStartADListener {
    void onLoadSuccess(String adId, String content);

    void onClickAd(String adId);

    void onClickButton();

    void onTimeFinish();

    void onLoadFailure();
}
