/*
 * Wraps one WebView in a FrameLayout and routes its page callbacks through an inner client. The
 * WebView is built and configured once, in the constructor. setWebViewClient only records a
 * delegate that MWebViewClient forwards to, while setWebChromeClient installs its client directly.
 * clearWebView resets loading, cache, history and form data but keeps the WebView.
 */
package tv.huan.unity.ui.view.popwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class WebViewProxy extends FrameLayout {
    WebView mWebView;
    /**
     * Delegate read by MWebViewClient on each callback; it is never installed on the WebView, so
     * only the callbacks MWebViewClient overrides reach it.
     */
    WebViewClient onWebViewClient;
    WebChromeClient onWebChromeClient;

    public WebViewProxy(Context context) {
        super(context);
        initWebView();
    }

    /**
     * Goes through the three-argument constructor, so initWebView runs once per construction.
     */
    public WebViewProxy(Context context, AttributeSet attrs) {
        this(context, attrs ,0);
    }

    public WebViewProxy(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    private void initWebView() {
        LayoutParams mParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The container draws on a hardware layer while the WebView itself draws in software.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView = new WebView(getContext());
        addView(mWebView, mParams);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.requestFocus();
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The cache is cleared and LOAD_NO_CACHE is set, so pages are fetched from the network.
        mWebView.clearCache(true);

        mWebView.setBackgroundColor(0);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The inner client is installed here and stays; later setWebViewClient calls do not
        // replace it.
        mWebView.setWebViewClient(new MWebViewClient());
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setSavePassword(false);
        mWebSettings.setSaveFormData(false);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setDefaultTextEncodingName("UTF -8");
    }

    public void loadUrl(String url){
        mWebView.loadUrl(url);
    }

    public void addJavascriptInterface(Object obj, String tag) {
        mWebView.addJavascriptInterface(obj, tag);
    }

    public void setWebChromeClient(WebChromeClient client) {
        onWebChromeClient = client;

        mWebView.setWebChromeClient(client);
    }

    /**
     * Takes effect at the next callback; null returns MWebViewClient to its own handling.
     */
    public void setWebViewClient(WebViewClient client) {
        onWebViewClient = client;
    }

    /**
     * Stops the current load and clears cache, history and form data while the WebView stays
     * attached and usable.
     */
    public void clearWebView() {
        mWebView.stopLoading();
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();

        mWebView.clearView();
    }

    public WebView getWebView() {
        return mWebView;
    }

    public WebSettings getWebSettings() {
        return mWebView.getSettings();
    }

    public class MWebViewClient extends WebViewClient {
        /**
         * Always returns true, so the WebView never navigates on its own: unless the delegate
         * claims the URL by returning true, it is loaded in this same WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (onWebViewClient == null || !onWebViewClient.shouldOverrideUrlLoading(view, url)) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only forwards; with no delegate nothing else happens.
            if (onWebViewClient != null)
                onWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // With no delegate, the WebViewClient default handling runs.
            if (onWebViewClient != null)
                onWebViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
            else
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // For page start and finish, the default runs before the delegate.
            super.onPageFinished(view, url);
            if (onWebViewClient != null)
                onWebViewClient.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (onWebViewClient != null)
                onWebViewClient.onPageStarted(view, url, favicon);
        }
    }
}
