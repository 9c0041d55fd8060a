/*
 * Shows a web page in a popup window: each show() builds a fresh WebView inside the inflated root
 * layout, loads the URL set by setLoadUrl and plays an optional entry animation. The page talks
 * back through a JavaScript object registered as "strongtv". Through it the page can close the
 * window, claim remote keys so they call page functions, hide the window and broadcast a play or
 * pause request. Key events go first to page-claimed keys, then to back handling that walks
 * WebView history before closing, then to the parent class. Closing through hideHtml blanks and
 * destroys the WebView, forgets the URL and claimed keys, hides the window and tells the window
 * listener.
 */
package tv.huan.unity.ui.view.popwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.HashMap;

import tv.huan.app.config.AppConfig;
import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.util.Log;

/**
 * @field 页面内容
 */
public class HTMLView extends WindowView implements AppConfig, Animation.AnimationListener{

    public static final String TAG = "HTMLView";
    /**
     * Starts false and is not changed by the code here, so initWebView builds and attaches a new
     * WebView rather than configuring one taken from a layout.
     */
    private boolean isUseXML = false;

    /**
     * A new WebView replaces the old one in the root on every show(), and clearWebView removes and
     * destroys it, so this is null before show() and after clearWebView; hideHtml and onKey use it
     * directly and assume show() has run.
     */
    WebView mWebView;

    String webUa = null;
    String sendUa;

    /**
     * Set by setLoadUrl and reset to null by clearWebView, so after hideHtml the URL must be set
     * again before the next show().
     */
    String urlString = null;
    /**
     * Color applied to the WebView after each page finishes loading; -1 leaves the background
     * alone.
     */
    int loadBackColor = -1;

    /**
     * Raised by setLoadUrl and lowered by MWebChromeClient once a load reaches 100%, when history
     * is cleared so that back from that page closes the window instead of returning to earlier
     * entries.
     */
    boolean mClearWebViewOnPageLoaded = false;

    Animation mInAnimation;
    Animation mOutAnimation;

    /**
     * Animation resource ids; -1 means none, so the window appears at once and back closes it
     * without delay.
     */
    int inAnimatorResId = -1;
    int outAnimatorResId = -1;

    public HTMLView(Context context) {
        super(context);
        initView();
    }

    /**
     * Key codes claimed by page script through controlKeyCode, each mapped to the name of a page
     * function that onKey calls on key down; emptied by hideHtml and destory.
     */
    HashMap<Integer, String> keyControlCache = new HashMap<Integer, String>(2);

    public void destory() {
        super.destory();

        clearWebView();

        keyControlCache.clear();
    }

    HtmlViewListener mHtmlViewListener;

    boolean mScaleFlg = true;
    float initScale = 0.0f;

    public void setHtmlViewListener(HtmlViewListener mHtmlViewListener) {
        this.mHtmlViewListener = mHtmlViewListener;
    }

    /**
     * Receives every key event after the parent dispatch has run; returning true is what makes
     * dispatchKeyEvent report the event as consumed.
     */
    public static interface HtmlViewListener{
        boolean onKey(View v, int keyCode, KeyEvent event);

    }

    /**
     * Unlike setPading this has no null check; mRootView is set in the constructor through
     * initView, so it exists from then on.
     */
    public void setPadding( int left, int top, int right, int bottom) {
        mRootView.setPadding(left, top, right, bottom);
    }

    /**
     * Order matters: initWebView replaces any previous WebView and attaches the bridge, clients
     * and key listener before loadUrl, so the page loads with them in place.
     */
    public void show() {
        super.show();
        initWebView();

        mScaleFlg = true;
        Log.i(TAG, "show=========== url="+urlString);

        mWebView.loadUrl(urlString);

        mWebView.requestFocus();

        startInAnimation();
    }

    /**
     * Runs only when setAnimator gave an entry id; the animation plays on the whole root, and
     * although this view listens, onAnimationEnd acts only on the exit animation.
     */
    protected void startInAnimation() {
        if (inAnimatorResId != -1) {

            mInAnimation = AnimationUtils.loadAnimation(getContext(), inAnimatorResId);
            mInAnimation.setAnimationListener(this);

            mRootView.startAnimation(mInAnimation);
        }
    }

    /**
     * Plays the exit animation on the root; onAnimationEnd then calls hideHtml, so the window
     * closes only when the animation finishes. With no exit id this does nothing.
     */
    public void startOutAnimation() {
        if (outAnimatorResId != -1) {
            mOutAnimation = AnimationUtils.loadAnimation(getContext(), outAnimatorResId);
            mOutAnimation.setAnimationListener(this);

            mRootView.startAnimation(mOutAnimation);
        }
    }

    public void setAnimator(int in, int out) {
        inAnimatorResId = in;
        outAnimatorResId = out;

    }

    /**
     * Stores the URL for the next show() and arms the one-time history clear in MWebChromeClient;
     * nothing is loaded here.
     */
    public void setLoadUrl(String url) {
        urlString = url;

        mClearWebViewOnPageLoaded = true;

        Log.e(TAG, "the cms url="+url);
    }

    public String getUrl() {
        return urlString;
    }

    /**
     * The cast needs the layout's top element to be a RelativeLayout, which initWebView also
     * relies on when adding the WebView with RelativeLayout params.
     */
    public void intHtml(int layout) {
        mRootView = (RelativeLayout) getLayoutInflater().inflate(layout, null);
    }

    /**
     * Detaches the WebView from the root before destroying it, then drops the reference; does
     * nothing when there is no WebView.
     */
    private void destoryWebView() {
        Log.e(TAG, "======== destoryWebView");
        if (mWebView != null) {
            if (mRootView != null) {
                mRootView.removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Rebuilds and configures the WebView for one show(); the bridge, clients and key listener
     * exist only on WebViews set up here.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView() {

        if (!isUseXML){
            destoryWebView();
            // Built on the application context rather than the window's, and sized to fill the
            // root.
            mWebView = new WebView(getContext().getApplicationContext());

            mWebView.setFocusable(true);
            mWebView.setFocusableInTouchMode(true);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            mRootView.addView(mWebView, params);
        }

        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The cache is wiped and LOAD_NO_CACHE is set below, so every show() fetches the page
        // afresh.
        mWebView.clearCache(true);
        // Transparent, so the root's background shows until the page paints or onPageFinished
        // applies loadBackColor.
        mWebView.setBackgroundColor(0);
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setSavePassword(false);
        mWebSettings.setSaveFormData(false);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        mWebView.setWebViewClient(new HuanWebViewClient());
        mWebView.setWebChromeClient(new MWebChromeClient());

        // Key events sent to the WebView arrive in onKey below.
        mWebView.setOnKeyListener(this);

        // Page script reaches AceJavaScriptInterface as window.strongtv, for example
        // strongtv.exitWidow().
        mWebView.addJavascriptInterface(new AceJavaScriptInterface(), "strongtv");

        if (webUa == null) {
            webUa = mWebView.getSettings().getUserAgentString();
        }

        // The default agent is captured once into webUa and the setUserAgent value is appended to
        // it. With setUserAgent(" X"), each show() sends the default agent followed by " X".
        mWebView.getSettings().setUserAgentString(sendUa == null ? webUa : webUa + sendUa);

        Log.i(TAG, "--UserAgent=" + mWebView.getSettings().getUserAgentString());

    }

    @Override
    protected void initView() {
        intHtml(R.layout.html_view_service);
    }

    /**
     * Unlike setWebBackgroundColor, this survives the WebView rebuild in each show(), because
     * onPageFinished applies it after every load.
     */
    public void setWebBackgroundColorFinish(int color) {
        loadBackColor = color;
    }

    /**
     * Affects only the current WebView; a color set before show() is lost, since initWebView makes
     * a new WebView and sets it transparent.
     */
    public void setWebBackgroundColor(int color) {
        if (mWebView != null) {
            mWebView.setBackgroundColor(color);
        }
    }

    @SuppressLint("NewApi")
    public void setWebBackgroundDrawable(Drawable drawable ) {
        // View.setBackground needs API 16; on older versions the drawable is ignored.
        if (mWebView != null && Build.VERSION.SDK_INT >=16) {
            mWebView.setBackground(drawable);
        }
    }

    public void setBackgroundColor(int color) {
        if (mRootView != null){
            mRootView.setBackgroundColor(color);
        }
    }

    public void setPading(int left, int top, int right, int bottom)
    {
        if (mRootView != null){
            mRootView.setPadding(left, top ,right, bottom);
        }
    }

    /**
     * These report mRootView's position within its parent as set by the last layout pass.
     */
    public int getLeft()
    {
        return mRootView.getLeft();
    }

    public int getRight()
    {
        return mRootView.getRight();
    }

    public int getTop()
    {
        return mRootView.getTop();
    }

    public int getBottom()
    {
        return mRootView.getBottom();
    }

    public void setUserAgent(String userAgent) {
        sendUa = userAgent;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return null;
    }

    /**
     * The parent dispatch always runs first and its result is ignored; the event is reported
     * consumed only when the listener returns true, and the listener receives a null view.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        super.dispatchKeyEvent(event);
        if (mHtmlViewListener != null && mHtmlViewListener.onKey(null, event.getKeyCode(), event)) {
            return true;
        }
        return false;
    }

    /**
     * Checks run in order: keys claimed by the page, including back if claimed, then the back key,
     * then the parent's handling.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.e(TAG, "----------------------------------keyCode=" + keyCode);
        if (keyControlCache.containsKey(keyCode) ) {//如果是控制的key值，则执行js
            // A key claimed with a null function name still matches the cache, so it neither calls
            // script nor reaches the back or parent handling.
            String funName = keyControlCache.get(keyCode);
            Log.i(TAG, "the keyCode is controlCache keyCode=" + keyCode + ", funName=" + funName);
            // Only ACTION_DOWN runs the function, so one press calls it once: after
            // controlKeyCode(19, true, "moveUp"), pressing key 19 loads javascript:moveUp().
            // Claimed keys still return false.
            if (funName != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                String jsCall = "javascript:" + funName + "()";
                mWebView.loadUrl(jsCall);
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Down is consumed so that the action happens once, on the up event.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                String currentUrl = mWebView.getUrl();
                Log.e(TAG, "====currentUrl="+currentUrl);

                // Back walks WebView history first; the window closes only from the first page in
                // history, which after setLoadUrl is the page reached by that load.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
                else {
                    // With an exit animation, closing waits for onAnimationEnd and this path
                    // returns false; without one hideHtml runs at once.
                    if (outAnimatorResId != -1) {
                        startOutAnimation();
                    }
                    else {
                        hideHtml();
                        return true;
                    }
                }
            }
        }
        else {
           return super.onKey(v, keyCode, event);
        }

        return false;
    }

    /**
     * Also used by destory; urlString becomes null, so show() needs a fresh setLoadUrl.
     */
    public void clearWebView() {
        destoryWebView();
        urlString = null;
    }

    /**
     * Blanks the page before destroying the WebView and clears claimed keys so they do not carry
     * into the next show(); reached from back, the exit animation and MSG_HIDE_HTML.
     */
    public void hideHtml() {
        mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        keyControlCache.clear();
        clearWebView();
        hide();

        if (getWindowViewListener() != null)
            getWindowViewListener().onHide();
    }

    public class HuanWebViewClient extends WebViewClient {

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            Log.e(TAG, "=======scale==oldScale="+oldScale+", newScale="+newScale + " initScale=" + initScale + " mScaleFlg="+mScaleFlg);
        }

        /**
         * Returns true only when this WebView loads the URL itself: when no hit result is
         * available, or when the hit is a plain link (SRC_ANCHOR_TYPE; image links fall through).
         * Otherwise false is returned and the WebView loads the URL by its default handling.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            if (mWebView != null) {
                Log.e(TAG, "shouldOverrideUrlLoading url=" + url);
                WebView.HitTestResult mHitTestResult = mWebView.getHitTestResult();
                if (mHitTestResult == null) {
                    mWebView.loadUrl(url);
                    result = true;
                }
                else {
                    int hitType = mHitTestResult.getType();
                    Log.e(TAG, "shouldOverrideUrlLoading hitType:" + hitType);
                    if (hitType == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                        Log.e(TAG, "shouldOverrideUrlLoading hitType:" + hitType + " url="+url);
                        mWebView.loadUrl(url);
                        result = true;
                    }
                }
            }
            return result;
        }

        @Override
        public void onReceivedError(WebView webView, int Errorcode, String description, String failingUrl) {
            Log.e(TAG, "onReceivedError errorCode=" + Errorcode + " description="
                    + description + " failingUrl=" + failingUrl);
            // MToast.setText(String) posts to its own handler, so the message shows only if MToast
            // has been given a context through init.
            MToast.getInstance().setText("加载网页失败：description="+description);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            Log.e(TAG, "onReceivedHttpAuthRequest host="+host);
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
             Log.e(TAG, "onPageFinished url="+url);

            // The color is reapplied after every finished page, including links followed inside
            // the view.
            if (loadBackColor != -1) {
                setWebBackgroundColor(loadBackColor);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e(TAG, "onPageStarted url="+url);
        }

    }

    public class MWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        final int PROGRESS_DONE = 100;
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Happens once per setLoadUrl, because the flag is lowered right after the first load
            // that reaches 100%.
            if (newProgress == PROGRESS_DONE && mClearWebViewOnPageLoaded) {
                view.clearHistory();

                mClearWebViewOnPageLoaded = false;
            }
        }
    }

    /**
     * Page script calls these methods on a WebView thread, not the UI thread, so the ones that
     * change the window post to mHandler instead of acting directly.
     */
    class AceJavaScriptInterface {
        @JavascriptInterface
        public void exitWidow() {
            Log.i(TAG, "exitWidow");
            mHandler.sendEmptyMessage(MSG_HIDE_HTML);
        }

        /**
         * control true claims keyCode for contFunc, replacing any earlier name; false releases it
         * so the key returns to normal handling.
         */
        @JavascriptInterface
        public void controlKeyCode(int keyCode, boolean control, String contFunc) {
            Log.i(TAG, "***************************************** === " +
                    "keycode=" + keyCode + " control=" + control + " contFunc=" + contFunc);
            if (control) {
                keyControlCache.put(keyCode, contFunc);
            } else {
                keyControlCache.remove(keyCode);
            }
        }

        @JavascriptInterface
        public void handleCMSAction(String action, String params) {
            Log.e(TAG, "action:" + action + " params :" + params);
            if (action != null) {
                if (action.equals("live_change_channel")) {

                }
                else if (action.equals("vod_start_apk")) {

                }
                else if (action.equals("url_open")) {

                }
                // Every non-null action, recognized or not, hides the window through MSG_HIDE
                // without tearing down the WebView; a null action does nothing.
                mHandler.sendEmptyMessage(MSG_HIDE);
            }
        }

        @JavascriptInterface
        public void openSystemBrowser(String url) {
            Log.i(TAG, "^^^^^^^^^^^^^^^^^ url=" + url);

            mHandler.obtainMessage(MSG_HIDE,url).sendToTarget();
        }

        // 设置暂停播放
        @JavascriptInterface
        public void htmlPlayControl(boolean isPause){
            Log.i(TAG, "htmlPlayControl: " + isPause);
            playPaused = isPause;
            // playPaused is set before posting, and postAtFrontOfQueue puts the broadcast ahead of
            // any message already waiting on mHandler.
            mHandler.postAtFrontOfQueue(mRunnable);
        }
    }

    private static final int MSG_HIDE_HTML = 0;
    private static final int MSG_HIDE = 1;
    boolean playPaused = false;
    /**
     * Built without a Looper, so it runs on the thread that constructs this view. MSG_HIDE_HTML
     * does a full hideHtml. MSG_HIDE calls onHideBefore and then hide only.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_HTML:
                    Log.d("test","mHandler");
                    hideHtml();
                    break;
                case MSG_HIDE:
                    if (getWindowViewListener() != null)
                        getWindowViewListener().onHideBefore();
                    hide();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends the play-control broadcast through the application context, carrying playPaused as the
     * isPause extra.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setAction("tv.huan.unity.action.Play_Control");
            Log.d(TAG,"mHandler isPause:" + playPaused);
            intent.putExtra("isPause", playPaused);
            App.getContext().sendBroadcast(intent);
        }
    };

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the exit animation closes the window; the entry animation ends with no effect.
        if (animation == mOutAnimation) {
            hideHtml();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return false;
    }

}
