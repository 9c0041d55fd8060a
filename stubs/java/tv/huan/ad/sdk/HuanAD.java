// Stand-in for the Huan ad SDK (tv.huan.ad): there is no ad server, so every request answers
// "no ad" (requestFail / onLoadFailure), on the main thread after a network round trip, as the SDK answers.
package tv.huan.ad.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import tv.huan.ad.net.AdsCallBack;
import tv.huan.ad.net.AdsRequestCallBack;
import tv.huan.ad.view.AdWelcomeView;
import tv.huan.ad.view.AppStartADListener;

public class HuanAD {
    private static final String TAG = "HuanAD";

    private static HuanAD instance;

    private static final long ROUND_TRIP_MS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private boolean mFormalServer;
    private boolean mLog;

    public static synchronized HuanAD getInstance() {
        if (instance == null) {
            instance = new HuanAD();
        }
        return instance;
    }

    public void init(String brand, String model, String deviceId, Context context) {
        mContext = context.getApplicationContext();
    }

    public void setFormalServer(boolean formalServer) {
        mFormalServer = formalServer;
    }

    public void openLog() {
        mLog = true;
    }

    public void getFixedClickAd(String adId, String packageName, Context context, final AdsCallBack callBack) {
        final Exception noAd = noAd(adId);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callBack.requestFail(noAd);
            }
        }, ROUND_TRIP_MS);
    }

    public void getVideoAd(String adId, String packageName, Context context, final AdsRequestCallBack callBack) {
        final Exception noAd = noAd(adId);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callBack.requestFail(noAd);
            }
        }, ROUND_TRIP_MS);
    }

    /**
     * Returns an empty view once init has run (null before), and reports onLoadFailure to the
     * listener after the caller has placed the view.
     */
    public AdWelcomeView getAppStartADView(String positionId, String packageName, final AppStartADListener listener,
                                           boolean showButton) {
        noAd(positionId);
        if (mContext == null) {
            return null;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadFailure();
            }
        });
        return new AdWelcomeView(mContext);
    }

    /**
     * No ad is ever shown, so there is no click to report.
     */
    public void fixedClickReport(String adId) {
        if (mLog) {
            Log.d(TAG, "click report for " + adId + ": no ad was served");
        }
    }

    private Exception noAd(String adId) {
        if (mLog) {
            Log.d(TAG, "no ad for " + adId + " (" + (mFormalServer ? "formal" : "test") + " server)");
        }
        return new Exception("no ad for " + adId);
    }
}
