/*
 * Runs the launch screen: it decides whether to show a splash page and then forwards the user to
 * the page picked by the launch extras. When the "wikiId" JSON extra turns the splash off,
 * onCreate routes at once through initIntent and finishes. Otherwise goon starts two background
 * tasks, one fetching app config and update info and one posting device info, then initView either
 * shows a welcome ad or schedules a delayed route. Routing is always initIntent building an intent
 * that defaults to HomePageTwoActivity, with skipPage retargeting it when a "switch" extra is
 * present. The apkDownUrl and updateContent written by SystemUpdateAsync are forwarded only if
 * that task finished before initIntent runs.
 */
package tv.huan.unity.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

import tv.huan.ad.sdk.HuanAD;
import tv.huan.ad.view.AdWelcomeView;
import tv.huan.ad.view.AppStartADListener;
import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.ad.HuanAdHelper;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.request.Param;
import tv.huan.unity.api.bean.response.BackAdConfig;
import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.tools.Constant;
import tv.huan.unity.statistic.OrganizeStatistic;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.util.ApkInstallManager;
import tv.huan.unity.util.AppUtils;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.DeviceUtils;
import tv.huan.unity.util.FileUtils;
import tv.huan.unity.util.Futils;
import tv.huan.unity.util.Log;
import tv.huan.unity.util.SharedPreferencesUtils;

/***
 * 启动界面
 *
 */
public class AppStartActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    // 权限请求码
    private static final int REQUEST_PHONE_STATE_PERMISSION = 0;
    // 启动页时间
    private static final long startTime = 3000;

    /**
     * Values of the "switch" launch extra that skipPage compares against; any other non-empty
     * value routes to the home page.
     */
    private static final String SWITCH_KEY_ACT = "act";
    private static final String SWITCH_KEY_BROWSER = "browser";
    private static final String SWITCH_KEY_CATEGORY = "category";
    private static final String SWITCH_KEY_CIRCLE_DETAIL = "circleDetail";
    private static final String SWITCH_KEY_HIT_SHOW = "hitShow";
    private static final String SWITCH_KEY_HOME = "home";
    private static final String SWITCH_KEY_SPECIAL = "special";
    private static final String SWITCH_KEY_VIDEO = "video";

    static final String TAG = "AppStartActivity";
    static final String URL_OFFICAL = "http://epg.example/api";
    static final String URL_TEST = "http://203.0.113.10/api";

    /**
     * Package name checked by SystemUpdateAsync to choose an operator label when no "operator"
     * preference is stored.
     */
    public final static String TCL_TAG = "com.tcl.packageinstaller.service";
    /**
     * Kept in a field so onKeyDown can remove this exact Runnable from handler before it fires.
     */
    private SplashHandler mSplashHandler;
    /**
     * Written by SystemUpdateAsync; state 1 is the only value that fills updateContent and
     * apkDownUrl, any other state sets apkDownUrl to "".
     */
    private DataBean updateDataBean;
    private Data updateData;
    private int state;
    private String updateContent, apkDownUrl;
    /**
     * Null until startHomePage first runs, which is why onKeyDown checks it before removing
     * callbacks.
     */
    private Handler handler;

    /**
     * Routing inputs filled by initIntent, from the launch extras or the "wikiId" JSON, and read
     * by skipPage afterwards, so they must be set before skipPage is called.
     */
    private String showWelcomePage;
    private String key;
    private String videoTitle;
    private String url;
    private String toPage;
    private int contentType;
    private String contentId;
    private String relationId;

    private TextView versionTextView;
    private LinearLayout mLlSplash;
    private static Map<String, Integer> bgMap = new HashMap<>();
    /**
     * Starts true and is set false as soon as a "switch" key is present; since skipPage runs only
     * after that, the video branch forwards false.
     */
    private boolean isFromWebView = true;

    static {
        // Keys are values of the "channel" manifest meta-data read in setSplashBg; only "dangbei"
        // maps to a distinct image, the other five share the default one.
        bgMap.put("HuanStore", R.mipmap.app_start_bg);
        bgMap.put("huanhelper", R.mipmap.app_start_bg);
        bgMap.put("dangbei", R.mipmap.app_start_bg_dangbei);
        bgMap.put("shafa", R.mipmap.app_start_bg);
        bgMap.put("lexue", R.mipmap.app_start_bg);
        bgMap.put("official", R.mipmap.app_start_bg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the splash off, no layout is set and no background task starts; the user is
        // forwarded at once and this activity closes.
        if (!showWelcomePage()) {
            initIntent();
            finish();
        } else {
            setContentView(R.layout.activity_appstart);
            // 关闭umeng的log
            UMConfigure.setLogEnabled(false);
            // The permission prompt is asynchronous, so goon proceeds without waiting; the UUID is
            // saved later in onRequestPermissionsResult.
            requestPermission();
            setSplashBg();
            // Must follow setContentView, because showChannelIcon and initView look up views from
            // this layout.
            goon();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both analytics SDKs get paired resume/pause calls so each can time the visit to this
        // screen.
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops a running config request when the screen goes away; a cancelled AsyncTask skips
        // onPostExecute, so its fields and the static ad settings are left untouched.
        if (systemUpdateAsync != null && systemUpdateAsync.getStatus() == AsyncTask.Status.RUNNING) {
            systemUpdateAsync.cancel(true);
        }
    }

    /**
     * The manifest "channel" meta-data picks the splash background; an empty or unknown channel
     * keeps the background set in the layout.
     */
    private void setSplashBg() {
        mLlSplash = (LinearLayout) findViewById(R.id.ll_splash);
        String channelName = AppUtils.getMetaDataString(this, "channel");
        if (!TextUtils.isEmpty(channelName)) {
            Log.v(TAG, "channelName:" + channelName);
            if (bgMap != null && bgMap.containsKey(channelName)) {
                mLlSplash.setBackgroundResource(bgMap.get(channelName));
            }
        }
    }

    /**
     * Defaults to true; only a parseable "wikiId" JSON with a non-empty showWelcome changes it.
     * Boolean.parseBoolean is true only for "true" in any case, so "TRUE" keeps the splash while
     * "no" or "0" turns it off. Parse errors are printed and leave the default.
     */
    private boolean showWelcomePage() {
        boolean needShowWelcomePage = true;
        String paramValue = getIntent().getStringExtra("wikiId");
        if (!android.text.TextUtils.isEmpty(paramValue)) {
            Gson gson = new Gson();
            VodParam vodParam = null;
            try {
                vodParam = gson.fromJson(paramValue, VodParam.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Log.d(TAG, "value - > paramValue :" + paramValue);
            if (vodParam != null) {
                String showWelcome = vodParam.getShowWelcome();
                if (!TextUtils.isEmpty(showWelcome)) {
                    needShowWelcomePage = Boolean.parseBoolean(showWelcome);
                }
            }
        }
        return needShowWelcomePage;
    }

    /**
     * Uses the "operator" preference, not the manifest channel read by setSplashBg; it may be
     * empty, in which case SystemUpdateAsync chooses a label itself.
     */
    private void goon() {
        String channelName = SharedPreferencesUtils.getString("operator", "");

        int appVersionCode = AppUtils.getAppVersionCode(getBaseContext());
        // Passed as a string because AsyncTask params are String[]; SystemUpdateAsync turns it
        // back into an int with Integer.parseInt.
        String versionCode = "" + appVersionCode;
        String[] updateParams = {channelName, versionCode};
        systemUpdateAsync = new SystemUpdateAsync();
        systemUpdateAsync.execute(updateParams);

        // 显示渠道LOGO
        showChannelIcon(channelName);

        // Device info upload runs in parallel with the splash; its result is only checked for
        // errors and never delays navigation.
        CreateAsyncTask createAsyncTask = new CreateAsyncTask();
        createAsyncTask.execute();

        // Runs right after both tasks are started without waiting for them, so the ad or the
        // delayed route can begin before update info arrives.
        initView();
    }

    private void intentHomeData() {
        Log.i(TAG, "apkDownUrl--appStart-" + apkDownUrl);
        Intent intent = new Intent();
        intent.setClass(this, HomePageTwoActivity.class);
        intent.putExtra("apkDownUrl", apkDownUrl);
        intent.putExtra("updateContent", updateContent);
        startActivity(intent);
    }

    /**
     * Same parsing as showWelcomePage but reads showWelcomeAd, so an extra like
     * {"showWelcome":"true","showWelcomeAd":"false"} shows the splash without the ad.
     */
    private boolean showWelcomeAdOrNot() {
        boolean needShowWelcomeAd = true;
        String paramValue = getIntent().getStringExtra("wikiId");
        if (!TextUtils.isEmpty(paramValue)) {
            Gson gson = new Gson();
            VodParam vodParam = null;
            try {
                vodParam = gson.fromJson(paramValue, VodParam.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Log.d(TAG, "value - > paramValue :" + paramValue);
            if (vodParam != null) {
                String showWelcomeAd = vodParam.getShowWelcomeAd();
                if (!TextUtils.isEmpty(showWelcomeAd)) {
                    needShowWelcomeAd = Boolean.parseBoolean(showWelcomeAd);
                }
            }
        }
        return needShowWelcomeAd;
    }

    /**
     * Outer ad container that is made visible or GONE, while appStartAd is the inner holder the ad
     * view is added to.
     */
    private RelativeLayout appStartAdView;
    private RelativeLayout appStartAd;
    private ImageView appStartChannelIcon;

    /***
     * 设置渠道LOGO
     *
     * @param channelName
     */
    private void showChannelIcon(String channelName) {
        // Existence is checked under the lowercased name plus ".png", but the load passes
        // channelName unchanged; the icon is set only when a bitmap comes back.
        if (!TextUtils.isEmpty(channelName)) {
            boolean bool = FileUtils.isFileExist(channelName.toLowerCase() + ".png");
            if (bool) {
                Bitmap bitMap = FileUtils.getImageFromAssetsFile(this, channelName);
                Log.d(TAG, "channelName=" + channelName);
                Log.d(TAG, "channelName=bitmap：" + bitMap);
                if (null != bitMap) {
                    // 此时initView尚未执行，需先取到view
                    appStartChannelIcon = (ImageView) findViewById(R.id.app_start_channel_icon);
                    appStartChannelIcon.setImageBitmap(bitMap);
                }
            }
        }
    }

    /***
     * 根据启动参数跳转到对应页面
     */
    private void initIntent() {
        // Called from onCreate when the splash is off, from SplashHandler, and from the ad
        // callbacks; apkDownUrl and updateContent are copied as they stand at that moment and may
        // still be null.
        Intent intentData = getIntent();
        // Any non-empty "showWelcomePage" extra means the routing values arrive as separate
        // extras; when it is absent they are parsed from the "wikiId" JSON.
        showWelcomePage = intentData.getStringExtra("showWelcomePage");

        key = intentData.getStringExtra("switch");

        Log.i(TAG, "appStart_intentData:" + intentData);
        Log.i(TAG, "appStart_key:" + key);

        Intent intent = new Intent();
        intent.setClass(this, HomePageTwoActivity.class);
        intent.putExtra("apkDownUrl", apkDownUrl);
        intent.putExtra("updateContent", updateContent);
        toPage = HomePageTwoActivity.class.getSimpleName();

        // Without a "switch" key the intent stays on the home page and isFromWebView stays true.
        if (!TextUtils.isEmpty(key)) {
            isFromWebView = false;
            if (TextUtils.isEmpty(showWelcomePage)) {
                String paramValue = intentData.getStringExtra("wikiId");
                //参数为空时候，默认contentType为0
                if (TextUtils.isEmpty(paramValue)) {
                    contentType = 0;
                } else {
                    Gson gson = new Gson();
                    VodParam vodParam = null;
                    try {
                        // If parsing fails vodParam stays null, so contentType, contentId,
                        // relationId and url keep their earlier values, which start out as 0 and
                        // null.
                        vodParam = gson.fromJson(paramValue, VodParam.class);
                    } catch (Exception ex) {
                        Log.d(TAG, "value - > paramValue :" + paramValue);
                        ex.printStackTrace();
                    }
                    if (vodParam != null) {
                        if (TextUtils.isEmpty(vodParam.getContentType())) {
                            contentType = 0;
                        } else {
                            // The JSON carries contentType as text; "3", for example, becomes 3
                            // and sends a circle detail switch to SpecialVideosActivity.
                            contentType = Integer.parseInt(vodParam.getContentType());
                        }
                        contentId = vodParam.getContentId();
                        relationId = vodParam.getRelationId();
                        url = vodParam.getUrl();
                    }
                }
                skipPage(intent, key);

            } else {
                // In this path a missing contentType defaults to 1, unlike 0 in the JSON path, so
                // a circle detail switch without it opens the hasTag branch.
                contentType = intentData.getIntExtra("contentType", 1);
                contentId = intentData.getStringExtra("contentId");
                relationId = intentData.getStringExtra("relationId");
                url = intentData.getStringExtra("url");
                videoTitle = intentData.getStringExtra("videoTitle");

                Log.i(TAG, "appStart_outside_key:" + key + ",contentId:" + contentId + ",relationId:" + relationId);

                skipPage(intent, key);
            }
        }
        // Reached whether or not a key was given, so this always launches exactly one activity.
        startActivity(intent);

        //记录用户访问路径
        OrganizeStatistic.getInstance().setAccessPath("", fromPage, toPage, startTimeReport, DateUtils.getNowTime(), 0);
    }

    /**
     * Retargets the intent built by initIntent and sets one static Futils flag per key; setClass
     * does not clear extras, so apkDownUrl and updateContent already put on it also reach the
     * chosen page.
     */
    private void skipPage(Intent intent, String key) {
        Log.i(TAG, "appStart_intentData_skipPage:" + key);
        if (SWITCH_KEY_CIRCLE_DETAIL.equals(key)) {//圈子详情
            Futils.isOtherCircleDetails = true;
            intent.setClass(this, CircleDetailActivity.class);
            toPage = CircleDetailActivity.class.getSimpleName();
            intent.putExtra("contentId", contentId);
            // contentType 1 to 4 picks the sub-target; any other value, for example 0, keeps
            // CircleDetailActivity with only contentId set.
            if (contentType == 1) {//跳转透视
                intent.putExtra("hasTag", true);
                intent.putExtra("relationId", relationId);
                intent.putExtra("poster", "");
            } else if (contentType == 2) {//跳转剧头
                intent.putExtra("hasTag", false);
                intent.putExtra("relationId", relationId);
            } else if (contentType == 3) {//跳转专题
                // contentId was already put above, so it still rides along after retargeting to
                // SpecialVideosActivity or CircleInfoActivity.
                toPage = SpecialVideosActivity.class.getSimpleName();
                intent.setClass(this, SpecialVideosActivity.class);
                intent.putExtra("relationId", relationId);
            } else if (contentType == 4) {//直播跳转（动态）
                toPage = CircleInfoActivity.class.getSimpleName();
                intent.setClass(this, CircleInfoActivity.class);
            }
        } else if (SWITCH_KEY_SPECIAL.equals(key)) {//专辑专题页面
            Futils.isOtherCircleSpecial = true;
            toPage = CircleSpecialActivity.class.getSimpleName();
            intent.setClass(this, CircleSpecialActivity.class);
            intent.putExtra("contentId", contentId);
            // isSingle is true only for contentType 1; 0 and 2, for example, both send false.
            intent.putExtra("isSingle", (contentType == 1));
        } else if (SWITCH_KEY_CATEGORY.equals(key)) {//分类跳转
            Futils.isOtherCategory = true;
            toPage = AllCategoriesActivity.class.getSimpleName();
            intent.setClass(this, AllCategoriesActivity.class);
            intent.putExtra("contentId", contentId);
            intent.putExtra("relationId", relationId);
        } else if (SWITCH_KEY_ACT.equals(key)) {//活动页面
            Futils.isOtherAct = true;
            toPage = WebViewActivity.class.getSimpleName();
            intent.setClass(this, WebViewActivity.class);
            intent.putExtra("url", url);
        } else if (SWITCH_KEY_VIDEO.equals(key)) {//视频点播播放页
            Futils.isOtherVideo = true;
            toPage = FullVideoActivity.class.getSimpleName();
            intent.setClass(this, FullVideoActivity.class);
            // Only url and videoTitle come from the launch data; id and picture are sent empty and
            // the source is fixed to the home key.
            intent.putExtra("videoId", "");
            intent.putExtra("videoUrl", url);
            intent.putExtra("videoTitle", videoTitle);
            intent.putExtra("videoPic", "");
            intent.putExtra("videoFrom", SWITCH_KEY_HOME);
            intent.putExtra("isFromWebView", isFromWebView);
        } else if (SWITCH_KEY_HIT_SHOW.equals(key)) {//热门电影赛事页面
            Futils.isOtherHitShow = true;
            toPage = HitShowActivity.class.getSimpleName();
            intent.setClass(this, HitShowActivity.class);
        } else if (SWITCH_KEY_BROWSER.equals(key)) {
            // Shares the isOtherAct flag and WebViewActivity with the act key but passes contentId
            // instead of url.
            Futils.isOtherAct = true;
            toPage = WebViewActivity.class.getSimpleName();
            intent.setClass(this, WebViewActivity.class);
            intent.putExtra("contentId", contentId);
        } else {//其余情况进入首页
            // Repeats the home-page defaults for any unrecognised key, for example "foo", so an
            // unknown switch still lands on the home page.
            toPage = HomePageTwoActivity.class.getSimpleName();
            intent.setClass(this, HomePageTwoActivity.class);
            intent.putExtra("apkDownUrl", apkDownUrl);
            intent.putExtra("updateContent", updateContent);
        }
    }

    /***
     * 请求权限
     */
    private void requestPermission() {
        Log.e(TAG, "requestPermission");
        // Asks only when READ_PHONE_STATE is not yet granted; if it already is, no callback
        // follows from here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // Read_Phone_State权限还没有被授予，需要向用户申请该权限 - 请求权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_PHONE_STATE_PERMISSION);
        }
    }

    /**
     * 申请权限回调
     *
     * @param requestCode  请求码
     * @param permissions
     * @param grantResults 授权结果数组
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PHONE_STATE_PERMISSION:
                // An empty result array means the request was interrupted before the user
                // answered; it is logged like a denial but treated no differently.
                int len = grantResults.length;
                if (len <= 0) {
                    Log.i(TAG, "grantResults is <= 0");
                } else {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.e(TAG, "Permission Granted");
                    } else {
                        Log.e(TAG, "Permission Denied");
                    }
                }
                break;
            default:
                Log.i(TAG, "not REQUEST_PHONE_STATE_PERMISSION, requestCode:" + requestCode);
                break;
        }
        // Runs after every callback, granted, denied or with another request code, so the stored
        // UUID is refreshed whatever the outcome.
        SharedPreferencesUtils.putString("UUID", DeviceUtils.getUUID(AppStartActivity.this));
    }

    /***
     * 开屏广告view
     */
    private AdWelcomeView adView;

    private SystemUpdateAsync systemUpdateAsync;

    /**
     * Views are bound before the ad decision so the catch block can hide the ad area even if the
     * ad setup throws.
     */
    private void initView() {

        appStartChannelIcon = (ImageView) findViewById(R.id.app_start_channel_icon);
        appStartAdView = (RelativeLayout) findViewById(R.id.app_start_ad_view);
        appStartAd = (RelativeLayout) findViewById(R.id.app_start_ad);

        versionTextView = (TextView) findViewById(R.id.start_version);
        versionTextView.setText("V " + AppUtils.getAppVersionName(this));

        // Any exception during ad setup falls back to the same 3 second delayed route with the ad
        // area hidden and emptied.
        try {
            if (showWelcomeAdOrNot()) {
                getAddWelcomeView();
            } else {
                startHomePage();
            }
        } catch (Exception e) {
            startHomePage();
            appStartAdView.setVisibility(View.GONE);
            appStartAd.removeAllViews();
        }
    }

    /***
     * 显示切换服务对话框
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_server_title).setItems(R.array.url_names,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e(TAG, "which:" + which);
                        switch (which) {
                            case 0:
                                Constant.DEFAULT_URL = URL_TEST;
                                break;
                            case 1:
                                Constant.DEFAULT_URL = URL_OFFICAL;
                                App.test = 0;
                                break;
                            case 2:
                                Constant.DEFAULT_URL = URL_OFFICAL;
                                App.test = 1;
                                break;
                        }
                        dialog.dismiss();
                        goon();
                    }
                }).create();
        if (!isFinishing()) {
            builder.show();
        }
    }

    /***
     * 启动首页
     */
    private void startHomePage() {
        // Each call replaces both fields, so onKeyDown can cancel only the most recently posted
        // SplashHandler.
        handler = new Handler();
        mSplashHandler = new SplashHandler();
        // Posts on the main thread's queue; after 3000 ms SplashHandler routes through initIntent
        // and closes this screen.
        handler.postDelayed(mSplashHandler, startTime);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (handler != null) {
                handler.removeCallbacks(mSplashHandler);
            }
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * The ad view comes back at once and the listener fires later; a null view means no ad, which
     * takes the same delayed route as a load failure.
     */
    private void getAddWelcomeView() {
        adView = HuanAD.getInstance().getAppStartADView("YOUR_AD_POSITION_ID",
                AppUtils.getPackageName(AppStartActivity.this), new AppStartADListener() {
                    @Override
                    public void onLoadSuccess(String s, String s1) {
                        Log.v(TAG, "onLoadSuccess");
                    }

                    // 打开首页和广告页面
                    @Override
                    public void onClickAd(String adId) {
                        // startActivities puts the last intent on top, so the ad page shows first
                        // and Back from it returns to the home page.
                        Intent intentIndex = new Intent(AppStartActivity.this, HomePageTwoActivity.class);
                        Intent intentAdvertisement = new Intent(AppStartActivity.this, WebViewActivity.class);
                        Intent[] intents = new Intent[]{intentIndex, intentAdvertisement};
                        intentIndex.putExtra("apkDownUrl", apkDownUrl);
                        intentIndex.putExtra("updateContent", updateContent);
                        intentAdvertisement.putExtra("url", url);
                        startActivities(intents);

                        //记录用户访问路径
                        OrganizeStatistic.getInstance().setAccessPath("", fromPage,
                                HomePageTwoActivity.class.getSimpleName(), startTimeReport, DateUtils.getNowTime(), 0);
                        // Closing here keeps the splash out of the back stack beneath the home and
                        // ad pages.
                        finish();
                    }

                    // 关闭启动页面，进入主页
                    @Override
                    public void onClickButton() {
                        // Uses initIntent, so the launch extras may send the user somewhere other
                        // than the home page, even though the record below names the home page.
                        initIntent();

                        //记录用户访问路径
                        OrganizeStatistic.getInstance().setAccessPath("", fromPage,
                                HomePageTwoActivity.class.getSimpleName(), startTimeReport, DateUtils.getNowTime(), 0);
                        finish();
                    }

                    // 关闭启动页面，进入主页
                    @Override
                    public void onTimeFinish() {
                        Log.v(TAG, "onTimeFinish");
                        // Same exit as onClickButton, triggered when the ad's own countdown ends
                        // instead of a button press.
                        initIntent();

                        //记录用户访问路径
                        OrganizeStatistic.getInstance().setAccessPath("", fromPage,
                                HomePageTwoActivity.class.getSimpleName(), startTimeReport, DateUtils.getNowTime(), 0);
                        finish();
                    }

                    // 广告加载失败, 延时后跳转主页
                    @Override
                    public void onLoadFailure() {
                        Log.v(TAG, "onLoadFailure");
                        // On failure the splash still waits the full 3 seconds before routing,
                        // with the ad container hidden.
                        startHomePage();
                        appStartAdView.setVisibility(View.GONE);
                    }
                }, true);
        if (adView != null) {
            appStartAd.removeAllViews();
            appStartAd.addView(adView);
            appStartAdView.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "没有广告view直接跳转主界面");
            startHomePage();
            appStartAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Posted by startHomePage and removed by onKeyDown; when it fires it routes through initIntent
     * and then finishes.
     */
    private class SplashHandler implements Runnable {

        @Override
        public void run() {
            initIntent();
            finish();
        }
    }

    /**
     * Gathers device details, mostly cached in preferences, into a Param and posts them through
     * createDeviceInfo; it is started with no arguments and ignores params.
     */
    class CreateAsyncTask extends AsyncTask<String, Void, DataBean> {
        @Override
        protected DataBean doInBackground(String... params) {
            int cpuInt;
            String cpuCoreNum;
            String cpuFrequency;
            String cpuInfo = "";
            String ipAddresss = "";
            String os = "";
            String ram = "";
            String software = "";
            String resolution;
            String appVersionCode;

            Param param = new Param();

            // A missing preference yields -1 and is sent as the text "-1"; cores 4, for example,
            // are sent as "4".
            cpuInt = SharedPreferencesUtils.getInt("cpu_cores", -1);
            cpuCoreNum = "" + cpuInt;
            param.setCpuCoreNum(cpuCoreNum);

            cpuInt = SharedPreferencesUtils.getInt("cpu_frequ", -1);
            cpuFrequency = "" + cpuInt;
            param.setCpuFrequency(cpuFrequency);

            // Java evaluates arguments first, so DeviceUtils.getCpuInfo() runs even when a cached
            // "cpu_info" value exists.
            cpuInfo = SharedPreferencesUtils.getString("cpu_info", DeviceUtils.getCpuInfo());
            param.setCpuInfo(cpuInfo);
            param.setGpuInfo(null);

            ipAddresss = SharedPreferencesUtils.getString("IpAddress", "");
            param.setIp(ipAddresss);
            {
                os = Build.VERSION.RELEASE;
                param.setOs(os);
            }

            ram = SharedPreferencesUtils.getString("ram_total", "");
            param.setRam(ram);

            // One local is reused for three fixed identity values: software name, source package
            // and form type.
            software = "tvunity";
            param.setSoftware(software);

            software = "tv.huan.unity";
            param.setSource(software);

            software = "apk";
            param.setTypeForm(software);

            resolution = SharedPreferencesUtils.getString("Resolution", "");
            param.setResolution(resolution);

            // Sent from the "AppVersionCode" preference, unlike goon, which reads the version code
            // from the installed package.
            cpuInt = SharedPreferencesUtils.getInt("AppVersionCode", -1);
            appVersionCode = "" + cpuInt;
            param.setVersionCode(appVersionCode);

            return HuanApi.getInstance().createDeviceInfo(param);
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            // Only an error code of 0 counts as success; a null body, a missing error object or
            // any other code is reported to Umeng, and nothing else changes.
            if (dataBean != null) {
                tv.huan.unity.api.bean.response.Error error = dataBean.getError();
                if (error != null) {
                    Log.d(TAG, "CreateDeviceInfo -> code:" + error.getCode() + " info :" + error.getInfo());
                    int code = error.getCode();
                    if (code != 0) {
                        MobclickAgent.reportError(getApplicationContext(),
                                "CreateDeviceInfo error code:" + error.getCode() + " info :" + error.getInfo());
                    }
                } else {
                    MobclickAgent.reportError(getApplicationContext(), "CreateDeviceInfo error is null!");
                }
            } else {
                MobclickAgent.reportError(getApplicationContext(), "CreateDeviceInfo dataBean is null!");
            }
        }
    }

    /**
     * Gson target for the "wikiId" JSON extra; keys absent from the JSON stay null, and Gson's
     * string reader also accepts JSON numbers and booleans, so "contentType":3 or
     * "showWelcome":false still arrive as text.
     */
    class VodParam {

        String contentId;
        String contentType;
        String relationId;
        String url;

        String showWelcomeAd;
        String showWelcome;

        public VodParam() {
        }

        @Override
        public String toString() {
            // Lists every field for logging; the closing quote after showWelcome is left out.
            return "VodParam{" +
                    "contentId='" + contentId + '\'' +
                    ", contentType='" + contentType + '\'' +
                    ", relationId='" + relationId + '\'' +
                    ", url='" + url + '\'' +
                    ", showWelcomeAd='" + showWelcomeAd + '\'' +
                    ", showWelcome='" + showWelcome + '}';
        }

        public String getContentId() {
            return contentId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public String getRelationId() {
            return relationId;
        }

        public void setRelationId(String relationId) {
            this.relationId = relationId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getShowWelcomeAd() {
            return showWelcomeAd;
        }

        public void setShowWelcomeAd(String showWelcomeAd) {
            this.showWelcomeAd = showWelcomeAd;
        }

        public String getShowWelcome() {
            return showWelcome;
        }

        public void setShowWelcome(String showWelcome) {
            this.showWelcome = showWelcome;
        }

    }

    /***
     * 更新返回结果
     *
     */
    class SystemUpdateAsync extends AsyncTask<String, Void, DataBean> {
        /**
         * Fetches app config for an operator and version code on a worker thread, then on the UI
         * thread stores back-ad settings and update info for routing.
         */
        @Override
        protected DataBean doInBackground(String... params) {
            // An empty "operator" preference becomes one of two fixed labels, chosen by whether
            // the package named by TCL_TAG is installed.
            String operator = params[0];
            if (TextUtils.isEmpty(operator)) {
                if (ApkInstallManager.isInstalledApp(App.getContext(), TCL_TAG)) {
                    operator = "TCL";
                } else {
                    operator = "OTT";
                }
            }
            // params[1] is the version code string built in goon, turned back into an int; the
            // field is also set here on the worker thread.
            updateDataBean = HuanApi.getInstance().getAppConfig(operator, Integer.parseInt(params[1]));
            Log.i(TAG, "updateDataBean:" + updateDataBean);
            return updateDataBean;
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            // A null response or missing data leaves updateData, apkDownUrl and updateContent
            // unchanged, so routing then forwards nulls.
            if (dataBean != null && null != dataBean.getData()) {
                updateData = dataBean.getData();
                if (updateData.getBackAdConfig() != null) {
                    BackAdConfig aBackAdConfig = updateData.getBackAdConfig();
                    String adId = aBackAdConfig.getAdId();
                    int minNum = aBackAdConfig.getMinNum();
                    int minDuration = aBackAdConfig.getMinDuration();
                    int inteval = aBackAdConfig.getInteval();
                    int firstAd = aBackAdConfig.getFirstAd();
                    // The back-ad settings are copied into the static Futils fields and the ad
                    // helper is started only when an ad id is present; otherwise the Futils values
                    // stay as they were.
                    if (!TextUtils.isEmpty(adId)) {
                        Futils.POST_VIDEO_ADID = adId;
                        Futils.POST_VIDEO_MIN_NUM = minNum;
                        Futils.POST_VIDEO_MIN_DURATION = minDuration;
                        Futils.POST_VIDEO_INTEVAL = inteval;
                        Futils.POST_VIDEO_FIRSTAD = firstAd;
                        HuanAdHelper.getInstance().getHuanAdVideo();
                    }
                }

                // state 1 means an update is offered; the content text and download link are then
                // kept for forwarding to the next page.
                state = updateData.getState();
                if (state == 1) {
                    updateContent = updateData.getContent();
                    // replaceAll with a single-space pattern removes only plain spaces, so "app
                    // v2.apk" becomes "appv2.apk" while tabs or newlines stay.
                    apkDownUrl = updateData.getApkDownUrl();
                    //做个过滤，去除掉链接之间的空格
                    apkDownUrl = apkDownUrl.replaceAll(" ", "");
                } else {
                    // Any state other than 1 clears the link to "", so the next page receives an
                    // empty string rather than a stale link.
                    apkDownUrl = "";
                }
            }
        }
    }
}
