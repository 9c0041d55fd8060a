/*
 * Builds a WebView in code and loads the "url" extra. If that extra is empty, it asks the server
 * for a page URL by "contentId" on an AsyncTask and loads the result. Exposure links from the
 * "access" extra are sent on their own thread before loading. Back first steps through the page
 * history. On close, any pending lookup is cancelled and the WebView destroyed.
 */
package tv.huan.unity.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.util.AccessThread;
import tv.huan.unity.util.Futils;

/**
 * 网页页面：显示 url 指向的网页；只给了 contentId 时，先向服务器取网页地址
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;
    private LoadWebInfoAsync mLoadWebInfoAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMConfigure.setLogEnabled(false);
        mWebView = new WebView(this);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport plus overview mode scales pages laid out for a wider screen to fit the
        // view width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 页面内的链接在本页面打开
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        // Runs after mWebView is configured and set as content, because initIntent may load into
        // it at once.
        initIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    private void initIntent() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String contentId = intent.getStringExtra("contentId");
        String[] access = intent.getStringArrayExtra("access");
        // 曝光上报
        if (access != null && access.length > 0) {
            new AccessThread(access).start();
        }
        // A non-empty url wins over contentId; if both are empty nothing is loaded and the page
        // stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        } else if (!TextUtils.isEmpty(contentId)) {
            mLoadWebInfoAsync = new LoadWebInfoAsync();
            // The task is kept in a field so onDestroy can cancel it if it is still running.
            mLoadWebInfoAsync.execute(contentId);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先在网页历史中后退
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            // Returning true without calling super skips the Activity's own back handling, so the
            // page closes only once there is no history left.
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // 从外部跳转进来时，退出后回到首页
        if (Futils.isOtherAct) {
            // The flag is cleared before leaving, so the jump to the home page happens once per
            // external entry.
            Futils.isOtherAct = false;
            Intent intent = new Intent();
            intent.setClass(this, HomePageTwoActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling a lookup that has not finished means onPostExecute will not run, so nothing
        // is loaded into the WebView destroyed below.
        if (mLoadWebInfoAsync != null && AsyncTask.Status.FINISHED != mLoadWebInfoAsync.getStatus()) {
            mLoadWebInfoAsync.cancel(true);
            mLoadWebInfoAsync = null;
        }
        mWebView.destroy();
        super.onDestroy();
    }

    /**
     * Takes the contentId as its single parameter and hands the server response back on the main
     * thread.
     */
    class LoadWebInfoAsync extends AsyncTask<String, Void, DataBean> {

        @Override
        protected DataBean doInBackground(String... params) {
            // Runs off the main thread; params[0] is the contentId passed to execute in
            // initIntent.
            return HuanApi.getInstance().getWebInfo(params[0]);
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            // A null response, missing data or an empty URL leaves the WebView blank.
            if (dataBean != null && dataBean.getData() != null
                    && !TextUtils.isEmpty(dataBean.getData().getUrl())) {
                mWebView.loadUrl(dataBean.getData().getUrl());
            }
        }
    }
}
