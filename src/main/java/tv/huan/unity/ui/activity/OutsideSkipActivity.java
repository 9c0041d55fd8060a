/*
 * Handles an incoming deep-link URI and forwards it to the matching screen, then closes itself at
 * once. The URI path, with its slashes removed, chooses the target screen, and the query
 * parameters supply the ids, URL, title and content type that are passed on as extras. When
 * showWelcomePage is "true", everything goes to AppStartActivity with the path key in the "switch"
 * extra. Otherwise a static Futils flag is set to mark the entry as external, and the target
 * screen is opened directly. Without a URI, it simply starts AppStartActivity.
 */
package tv.huan.unity.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.util.Futils;
import tv.huan.unity.util.Log;

/**
 * 外界跳转
 */

public class OutsideSkipActivity extends BaseActivity {

    static final String TAG = "OutsideSkipActivity";

    /**
     * This is null when the query parameter is absent. Only the exact string "true" routes through
     * the start screen.
     */
    private String showWelcomePage;//是否显示欢迎页 true  false
    private String contentId;//不同的模块都走这个字段
    private String url;//外link的url
    private String videoTitle;
    private String relationId;

    /**
     * These keys are compared with the URI path after all slashes are removed. For example,
     * "/circleDetail" becomes "circleDetail", which matches SWITCH_KEY_CIRCLE_DETAIL.
     */
    private static final String SWITCH_KEY_CATEGORY      = "category";//分类
    private static final String SWITCH_KEY_ACT           = "act";//活动
    private static final String SWITCH_KEY_VIDEO         = "video";//视频
    private static final String SWITCH_KEY_SPECIAL       = "special";//画圈的专辑
    private static final String SWITCH_KEY_CIRCLE_DETAIL = "circleDetail";//画圈详情界面
    private static final String SWITCH_KEY_HIT_SHOW      = "hitShow";//热播推荐
    /**
     * Stays 0 when the parameter is missing or is not an integer.
     */
    private              int    contentType;
    private static final String IS_SHOW_WELCOME          = "true";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntent();
        // Finishing right after startActivity keeps this pass-through screen out of the back
        // stack.
        finish();
    }

    /**
     * 接收到外部的消息
     */
    private void initIntent() {
        Intent intentData = getIntent();
        Uri uri = intentData.getData();
        // AppStartActivity is the default target. It is used unchanged when there is no URI,
        // because skipPage is then never called.
        Intent intent = new Intent();
        intent.setClass(this, AppStartActivity.class);
        showWelcomePage = "false";
        Log.i(TAG, "appStart_uri:" + uri);

        if (uri != null) {
            String scheme = uri.getScheme();
            Log.i(TAG, "appStart_scheme:" + scheme);
            String key = uri.getPath().replace("/", "");
            showWelcomePage = uri.getQueryParameter("showWelcomePage");
            contentId = uri.getQueryParameter("contentId");
            relationId = uri.getQueryParameter("relationId");
            url = uri.getQueryParameter("url");
            videoTitle = uri.getQueryParameter("videoTitle");
            String contentTypeStr = uri.getQueryParameter("contentType");
            // For example, contentType=abc or an empty value both give 0, which no circleDetail
            // branch matches.
            if (TextUtils.isEmpty(contentTypeStr)) {
                contentType = 0;
            } else {
                try {
                    contentType = Integer.parseInt(uri.getQueryParameter("contentType"));
                } catch (NumberFormatException e) {
                    contentType = 0;
                }
            }
            Log.i(TAG, "appStart_intentData_url:" + url);
            skipPage(intent, key);
        }
        startActivity(intent);
    }

    /**
     * 是否跳转到欢迎页
     */
    private void skipPage(Intent intent, String skipPage) {
        Log.i(TAG, "appStart_intentData_skipPage:" + skipPage);
        // The raw path key and every value are forwarded, including any that are null, so the
        // start screen can route later.
        if (IS_SHOW_WELCOME.equals(showWelcomePage)) {
            intent.setClass(this, AppStartActivity.class);
            intent.putExtra("switch", skipPage);
            intent.putExtra("contentId", contentId);
            intent.putExtra("relationId", relationId);
            intent.putExtra("contentType", contentType);
            intent.putExtra("url", url);
            intent.putExtra("videoTitle", videoTitle);
            intent.putExtra("showWelcomePage", showWelcomePage);
        } else {
            // contentType 1 opens a tagged circle detail with an empty poster, and 2 opens an
            // untagged one. Type 3 opens SpecialVideosActivity instead, and 4 opens
            // CircleInfoActivity. Any other value opens CircleDetailActivity with only contentId.
            if (SWITCH_KEY_CIRCLE_DETAIL.equals(skipPage)) {//画圈(视频)
                // SpecialVideosActivity reads this flag when it closes, and opens the home page if
                // it is set.
                Futils.isOtherCircleDetails = true;
                intent.setClass(this, CircleDetailActivity.class);
                intent.putExtra("contentId", contentId);
                if (contentType == 1) {
                    intent.putExtra("hasTag", true);
                    intent.putExtra("relationId", relationId);
                    intent.putExtra("poster", "");
                } else if (contentType == 2) {
                    intent.putExtra("hasTag", false);
                    intent.putExtra("relationId", relationId);
                } else if (contentType == 3) {
                    intent.setClass(this, SpecialVideosActivity.class);
                    intent.putExtra("relationId", relationId);
                } else if (contentType == 4) {
                    intent.setClass(this, CircleInfoActivity.class);
                }
            } else if (SWITCH_KEY_SPECIAL.equals(skipPage)) {//画圈(专辑)
                Futils.isOtherCircleSpecial = true;
                intent.setClass(this, CircleSpecialActivity.class);
                intent.putExtra("contentId", contentId);
                // isSingle is true only when contentType is 1.
                intent.putExtra("isSingle", contentType == 1);
            } else if (SWITCH_KEY_CATEGORY.equals(skipPage)) {//分类
                Futils.isOtherCategory = true;
                intent.setClass(this, AllCategoriesActivity.class);
                intent.putExtra("contentId", contentId);
                intent.putExtra("relationId", relationId);
            } else if (SWITCH_KEY_ACT.equals(skipPage)) {//活动
                Futils.isOtherAct = true;
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("url", url);
            } else if (SWITCH_KEY_VIDEO.equals(skipPage)) {//视频
                Futils.isOtherVideo = true;
                intent.setClass(this, FullVideoActivity.class);
                // Playback uses only the URL from the link; the id and picture are passed as empty
                // strings.
                intent.putExtra("videoId", "");
                intent.putExtra("videoUrl", url);
                intent.putExtra("videoTitle", videoTitle);
                intent.putExtra("videoPic", "");
                intent.putExtra("videoFrom", "home");
                intent.putExtra("isFromWebView", false);
            } else if (SWITCH_KEY_HIT_SHOW.equals(skipPage)) {//热播推介
                Futils.isOtherHitShow = true;
                intent.setClass(this, HitShowActivity.class);
            } else {
                // Any unknown key, including an empty path, lands on the home page.
                intent.setClass(this, HomePageTwoActivity.class);
            }
        }
    }
}
