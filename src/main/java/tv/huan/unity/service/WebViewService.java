/*
 * Shows a web page in an overlay HTMLView anchored bottom-right, then stops itself after a
 * timeout. onStart reads the URL, user agent and duration extras (seconds, default 30). A given
 * user agent is set on the view and also appended to the URL. showHtml loads and shows the page
 * and, unless the duration is -1, schedules hideRunnable, which hides the view if it is visible
 * and then stops the service. The view is built once in onCreate and reused on every start.
 */
package tv.huan.unity.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import tv.huan.unity.ui.view.popwebview.HTMLView;
import tv.huan.unity.ui.view.popwebview.WindowView;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.Log;

public class WebViewService extends Service {
    private final static String TAG = "WebViewService";

    private Handler mHandler = new Handler();

    /**
     * Holds seconds when read in onStart; showHtml multiplies it in place, so afterwards it holds
     * milliseconds.
     */
    private static int duration = 30;
    private HTMLView mCMSHtmlView;

    private void showHtml(String urlString) {
        Log.e(TAG, " urlString=" + urlString);
        mCMSHtmlView.setPadding(0, 0, 0, 0);
        mCMSHtmlView.setRect(0, 0, -1, -1);
        mCMSHtmlView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        mCMSHtmlView.setLoadUrl(urlString);
        mCMSHtmlView.show();
        // duration is given in seconds, -1 keeps the view open
        if (duration != -1) {
            // For example, a duration of 30 becomes 30000, so the page hides after 30 seconds.
            duration *= 1000;
            mHandler.postDelayed(hideRunnable, duration);
        }

    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "---- the HTMLView hide");
            // The visibility check keeps an already hidden view from being hidden again; the
            // service stops either way.
            if (mCMSHtmlView.isVisible()) {
                mCMSHtmlView.hideHtml();
            }
            destroyExit();
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        mCMSHtmlView = new HTMLView(getBaseContext());
        mCMSHtmlView.setWebBackgroundColorFinish(Color.TRANSPARENT);
        mCMSHtmlView.setWindowViewListener(new WindowView.WindowViewListener() {
            @Override
            public void onHide() {
                Log.e(TAG, "send Complete broadcast");
                // Uses the current duration value, which showHtml has already converted to
                // milliseconds.
                mHandler.postDelayed(hideRunnable, duration);
            }

            @Override
            public void onHideBefore() {

            }

            @Override
            public void onHideAfter() {

            }
        });

        mCMSHtmlView.setHtmlViewListener(new HTMLView.HtmlViewListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        if (intent != null) {
            String strUa = intent.getStringExtra("UserAgent");
            String url = intent.getStringExtra("URL");
            // Overwritten on every start; a missing extra gives 30 seconds.
            duration = intent.getIntExtra("duration", 30);
            if (!TextUtils.isEmpty(url)) {
                if (!TextUtils.isEmpty(strUa)) {
                    mCMSHtmlView.setUserAgent(strUa);
                    // Appended with no separator, so the loaded URL is the given URL followed
                    // directly by the user agent text.
                    url = url + strUa;
                }
                showHtml(url);
            }
        }
    }

    public void destroyExit() {
        String nowTime = DateUtils.getNowDateTime();
        Log.e(TAG, " nowTime=" + nowTime);
        // stopSelf ends the service, and onTerminate is then called directly on the application.
        stopSelf();
        getApplication().onTerminate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "kill webViewService self strong's Process!!!");
        getApplication().onTerminate();
    }
}
