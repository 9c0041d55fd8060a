/*
 * Builds the about page in code as one centered TextView showing the app name and version. It
 * reports each resume and pause to the Umeng and Baidu analytics SDKs so both can time the page.
 */
package tv.huan.unity.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import tv.huan.unity.R;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.util.AppUtils;

/**
 * 关于我们：应用名称与版本
 */
public class UserAboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMConfigure.setLogEnabled(false);
        TextView aboutText = new TextView(this);
        aboutText.setGravity(Gravity.CENTER);
        // Example: app name "Demo" with version name "1.2" renders as "Demo  V 1.2", with two
        // spaces before the V.
        aboutText.setText(getResources().getString(R.string.app_name) + "  V " + AppUtils.getAppVersionName(this));
        setContentView(aboutText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each SDK is told the page resumed here and paused in onPause, so the two calls must stay
        // paired.
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }
}
