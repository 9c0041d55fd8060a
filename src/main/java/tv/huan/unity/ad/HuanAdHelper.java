/*
 * Shows and tracks advertising from the HuanAD SDK through one shared instance. setADConfig
 * records a start time and initialises the SDK once. showADViewbyId then either opens a fallback
 * activity URL or requests a click ad. The SDK answers through requestSuccess, which builds an
 * AdViewTips popup that hides itself after ten seconds, or through requestFail, which opens the
 * stored fallback URL. A second path handles post-roll video ads: isNeedGetAd gates them,
 * adPostVideo plays the current ad, and getHuanAdVideo fetches the next one into the static fields
 * of Futils. The fields backUrl, videoId and helperContext must be set before the asynchronous
 * callbacks read them.
 */
package tv.huan.unity.ad;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.lorvirel.edu.tvplayer.utils.EPVideoPlayUtils;
import com.lorvirel.edu.tvplayer.widget.EduIMediaController;
import com.lorvirel.edu.tvplayer.widget.EduIVideoView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import tv.huan.ad.bean.AdContentStyle;
import tv.huan.ad.net.AdsCallBack;
import tv.huan.ad.net.AdsRequestCallBack;
import tv.huan.ad.sdk.HuanAD;
import tv.huan.unity.App;
import tv.huan.unity.api.bean.response.AdData;
import tv.huan.unity.entity.MessBody;
import tv.huan.unity.ui.view.AdViewTips;
import tv.huan.unity.util.AppUtils;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.Futils;
import tv.huan.unity.util.Log;
import tv.huan.unity.util.SharedPreferencesUtils;

public class HuanAdHelper implements AdsCallBack {
    public static final String ADID_HU_DONG = "Qshijie-hudong";
    public static final int ADID_HU_DONG_EVENT = 18;
    public static final String ADID_KAI_PING = "Qshijie-kaiping";
    public static final String ADID_CLICK = "Qshijie-click";
    public static final int ADID_CLICK_EVENT = 17;
    public static final String TYPE_ACT = "ACT";
    public static final String TYPE_AD = "AD";
    public static final String TAG = "HuanAdHelper";

    /**
     * Read only by setADConfig, which turns on SDK logging when this is true.
     */
    private static boolean AD_LOG_OPEN = true;
    /**
     * When true, setADConfig switches the SDK to its formal server right after init.
     */
    private static boolean AD_FORMA_SERVER = true;

    private static HuanAdHelper instance = null;

    /**
     * Fallback URL kept for requestFail; showActUrl clears it once started, so a later failure
     * does not reopen the same page.
     */
    private String backUrl;
    /**
     * Saved by getHuanADContent before the SDK request, because requestSuccess needs it to build
     * the popup and to run Glide.
     */
    private Context helperContext;
    private AdViewTips mAdViewTips;

    /**
     * Any message hides the current popup; requestSuccess posts one with a 10000 ms delay, which
     * gives the popup its ten-second lifetime.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mAdViewTips != null) {
                mAdViewTips.hide();
            }
        }
    };
    private final AdHandler mAdHandler = new AdHandler(this);
    String videoId = null;
    /**
     * Written only by the video-ad callback in getHuanAdVideo; requestSuccess uses its own local
     * AdData instead.
     */
    private AdData adData = null;

    private HuanAdHelper() {
    }

    /**
     * Locking on the class means that when several threads make the first call at once, only one
     * instance is created.
     */
    public static HuanAdHelper getInstance() {
        synchronized (HuanAdHelper.class) {
            if (instance == null) {
                instance = new HuanAdHelper();
            }
        }
        return instance;
    }

    /**
     * The start time is saved before SDK init, so it is stored even if init throws; any exception
     * from the SDK calls is printed and not rethrown.
     */
    public void setADConfig(Context context, String androidId) {
        Log.d(TAG, "config huan AD !");

        String timeNow = DateUtils.getNowTime();
        SharedPreferencesUtils.putString("start_time", timeNow);

        String brand = Build.BRAND;
        String model = Build.MODEL;
        try {
            HuanAD.getInstance().init(brand, model, androidId, context);
            if (AD_FORMA_SERVER) {
                HuanAD.getInstance().setFormalServer(AD_FORMA_SERVER);
            }
            if (AD_LOG_OPEN) {
                HuanAD.getInstance().openLog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does not touch backUrl or videoId, so a later requestFail falls back to whatever an earlier
     * call stored.
     */
    public void showADViewbyId(Context context, String adId) {
        getHuanADContent(context, adId);
    }

    /**
     * Returns early while a popup is visible or while the web view service (found by class name)
     * is running. An empty adId opens backUrl at once; otherwise backUrl and videoId are stored
     * for the asynchronous callbacks.
     */
    public void showADViewbyId(Context context, String adId, String backUrl, String videoId, MessBody mbody) {
        if (mAdViewTips != null) {
            boolean visible = isAdVisible();
            if (visible) {
                Log.e(TAG, "AdView has show , do not loading new One!");
                return;
            }
        }

        if (context != null) {
            boolean result = AppUtils.isServiceRunning(context, "tv.huan.unity.service.WebViewService");
            if (result) {
                Log.d(TAG, "Previous url is showing, do not show New one!");
                return;
            }
        }
        if (TextUtils.isEmpty(adId)) {
            Log.d(TAG, "Ad adId is null, show backUrl!");
            this.videoId = videoId;
            showActUrl(backUrl, videoId, mbody);
        } else {
            this.backUrl = backUrl;
            this.videoId = videoId;
            showADViewbyId(context, adId);
        }
    }

    /**
     * An empty URL only logs. Otherwise the page opens with -1 as the first argument, where an ad
     * click passes 3600.
     */
    private void showActUrl(String actUrl, String videoId, MessBody mbody) {
        if (TextUtils.isEmpty(actUrl)) {
            Log.d(TAG, "this url is null, nothing to show!");
        } else {
            App.startWebService(-1, actUrl, videoId, TYPE_ACT, mbody);
            backUrl = null;
        }
    }

    public void hideADView() {
        if (mAdViewTips != null) {
            mAdViewTips.hide();
        }
    }

    public boolean isAdVisible() {
        if (mAdViewTips != null) {
            return mAdViewTips.isVisible();
        }
        return false;
    }

    public void getHuanADContent(final Context context, String adId) {
        helperContext = context;
        HuanAD.getInstance().getFixedClickAd(adId, AppUtils.getPackageName(App.getContext()), App.getContext(), this);
    }

    /**
     * Content that parses to null shows nothing. Parse failures and view-building failures are
     * both caught and printed, so a bad response leaves any earlier popup state as it was.
     */
    @Override
    public void requestSuccess(AdContentStyle adContentStyle, String content) {
        android.util.Log.d(HuanAdHelper.TAG, "Ad content:" + content);

        Type type = new TypeToken<AdData>() {
        }.getType();
        try {
            Gson gson = new Gson();
            final AdData adData = gson.fromJson(content, type);
            if (adData != null) {
                Log.d(TAG, "adid:" + adData.getAdId() + " img:" + adData.getSrc() + " redirectUrl:" + adData.getUrl());

                // Each successful response replaces the popup reference, so hideADView and
                // isAdVisible act only on the newest popup.
                mAdViewTips = new AdViewTips(helperContext);
                mAdViewTips.setAdViewOnClickListener(new AdViewTips.AdViewOnClickListener() {
                    @Override
                    public void onClick(String redirectUrl) {
                        // Opens the URL from the parsed AdData, not the redirectUrl argument, with
                        // type AD and no MessBody; an ad without a URL only logs.
                        if (adData != null) {
                            if (TextUtils.isEmpty(adData.getUrl())) {
                                Log.d(TAG, "adid No set url !");
                            } else {
                                App.startWebService(3600, adData.getUrl(), videoId, TYPE_AD, null);
                            }
                        }
                    }

                    @Override
                    public void onHide() {

                    }
                });

                String url = adData.getSrc();
                // The image loads asynchronously, scaled to fit within 300x300, while show() runs
                // at once, so the popup can appear before its image.
                Glide.with(helperContext)
                        .load(url)
                        .override(300, 300)
                        .fitCenter()
                        .into(mAdViewTips.getAdImageView());
                mAdViewTips.show();
                mHandler.sendEmptyMessageDelayed(0, 10000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestFail(Exception e) {
        // Uses the backUrl and videoId stored by the five-argument showADViewbyId, with no
        // MessBody.
        showActUrl(backUrl, videoId, null);
    }

    /**
     * Plays the already-fetched ad URL and copies the same URL and ad id into EPVideoPlayUtils. It
     * sets AD_REQUEST_NUM to the current play count, so isNeedGetAd measures its interval from
     * this ad. It then prefetches the next ad, which updates the URL and click target used next
     * time.
     */
    public void adPostVideo(EduIVideoView mVideoView, EduIMediaController mMediaController) {
        MediaBean mediaBean = new MediaBean();
        mediaBean.isBuy = "0";
        mediaBean.playUrl = Futils.POST_VIDEO_URL;
        EPVideoPlayUtils.AD_VIDEO_PLAY_URL = Futils.POST_VIDEO_URL;
        EPVideoPlayUtils.VIDEO_AD_ID = Futils.POST_VIDEO_ADID;
        mVideoView.playVideoWithBean(mediaBean);
        EPVideoPlayUtils.AD_REQUEST_NUM = EPVideoPlayUtils.VIDEO_PLAY_NUM;
        mMediaController.setVideoAdClick(Futils.POST_VIDEO_CLICK);
        Log.d(TAG, "huan_ad_video_requestnum=" + EPVideoPlayUtils.AD_REQUEST_NUM);
        getHuanAdVideo();
    }


    /**
     * Example: with MIN_NUM 3, INTEVAL 2 and MIN_DURATION 60, play 5 after an ad at play 3 gives
     * 5-3=2, which is at least 2, so it returns true if mTotaltime is at least 60000. The first
     * play always returns false, and AD_REQUEST_NUM 0 means no ad has played yet.
     */
    public boolean isNeedGetAd(boolean isfirst, int mTotaltime) {
        if (TextUtils.isEmpty(Futils.POST_VIDEO_ADID)) return false;
        if (TextUtils.isEmpty(Futils.POST_VIDEO_URL)) return false;
        Log.d(TAG, "--huan_isneed--isfitst:" + isfirst);
        if (isfirst) return false;
        Log.d(TAG, "--huan_isneed--playnum:" + EPVideoPlayUtils.VIDEO_PLAY_NUM);
        if (EPVideoPlayUtils.VIDEO_PLAY_NUM < Futils.POST_VIDEO_MIN_NUM) return false;
        Log.d(TAG, "--huan_isneed--requestnum:" + EPVideoPlayUtils.AD_REQUEST_NUM);
        if (EPVideoPlayUtils.AD_REQUEST_NUM == 0
                || EPVideoPlayUtils.VIDEO_PLAY_NUM - EPVideoPlayUtils.AD_REQUEST_NUM >= Futils.POST_VIDEO_INTEVAL) {
            Log.d(TAG, "--huan_isneed--totalTime:" + mTotaltime);
            if (mTotaltime >= Futils.POST_VIDEO_MIN_DURATION * 1000) return true;
            else return false;
        } else return false;
    }

    /**
     * A success always overwrites POST_VIDEO_URL, even when json is empty. The click target is the
     * landing URL only when ldpType is "P", and an empty string otherwise. Any parse exception
     * leaves the click target as it was.
     */
    public void getHuanAdVideo() {
        HuanAD.getInstance().getVideoAd(Futils.POST_VIDEO_ADID, AppUtils.getPackageName(App.getContext()),
                App.getContext(), new AdsRequestCallBack() {
                    @Override
                    public void requestSuccess(String serialNumber, String url, String json) {
                        Futils.POST_VIDEO_URL = url;
                        Log.d(TAG, "huanad_videoadData--src:" + url);
                        if (!TextUtils.isEmpty(json)) {
                            Type typePrograms = new TypeToken<AdData>() {
                            }.getType();
                            try {
                                adData = new AdData();
                                Gson gson = new Gson();
                                adData = gson.fromJson(json, typePrograms);
                                Log.d(TAG, "huanad_videoadData--success:" + adData);
                                String ldptype = adData.getLdpType();
                                String ldpurl = adData.getUrl();
                                if (ldptype.equals("P"))
                                    Futils.POST_VIDEO_CLICK = ldpurl;
                                else Futils.POST_VIDEO_CLICK = "";
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    // A failure leaves the previous URL and click target in Futils, so the last
                    // fetched ad is reused.
                    @Override
                    public void requestFail(Exception e) {
                    }
                });
    }

    /**
     * Handler for ad click and interaction events; currently ignores all messages.
     **/
    private static class AdHandler extends Handler {
        /**
         * Weak, so pending messages on this handler do not keep the helper alive.
         */
        private final WeakReference<HuanAdHelper> mHelper;

        private AdHandler(HuanAdHelper helper) {
            mHelper = new WeakReference<HuanAdHelper>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            HuanAdHelper helper = mHelper.get();
            switch (msg.what) {
                case ADID_CLICK_EVENT:

                    break;
                case ADID_HU_DONG_EVENT:

                    break;
                default:
                    break;
            }
        }
    }
}
