/*
 * Hosts SpecialVideosFragment, which shows the video list of one album, and builds it from the
 * launching intent's contentId, relationId and poster extras. The fragment reports closing through
 * OnFinishListener, and the Back key uses the same onFinish path. If the screen was opened from an
 * external link, closing it first starts the home page and clears the flag. The activity is
 * registered with AppActivityManager while it is alive.
 */
package tv.huan.unity.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import tv.huan.unity.R;
import tv.huan.unity.ui.fragment.SpecialVideosFragment;
import tv.huan.unity.util.AppActivityManager;
import tv.huan.unity.util.Futils;

/**
 * Describe:专辑视频列表界面
 */

public class SpecialVideosActivity extends FragmentActivity implements SpecialVideosFragment.OnFinishListener {

    private static final String TAG = SpecialVideosActivity.class.getSimpleName();

    private SpecialVideosFragment mFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_videos);

        UMConfigure.setLogEnabled(false);
        // Paired with killActivity in onDestroy, so the manager tracks this activity only while it
        // is alive.
        AppActivityManager.getInstance().addActivity(this);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            initIntent();
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String specialId = intent.getStringExtra("contentId");
            String poster = intent.getStringExtra("poster");
            String relationId = intent.getStringExtra("relationId");
            // A missing id becomes an empty string. relationId and poster are passed on as they
            // are and may be null.
            if (specialId == null) {
                specialId = "";
            }
            mFragment = SpecialVideosFragment.create(this, specialId, relationId, poster);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, mFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit path as the fragment, so the external-link case also
        // applies to the Back key.
        onFinish(false);
    }

    @Override
    public void onFinish(boolean isNoPermissionPlay) {
        // OutsideSkipActivity sets this flag for a circleDetail link with contentType 3. It is
        // cleared here so that later exits do not open the home page again.
        if (Futils.isOtherCircleDetails) {
            Futils.isOtherCircleDetails = false;
            Intent intent = new Intent();
            intent.setClass(this, HomePageTwoActivity.class);
            startActivity(intent);
        }
        finish();
        super.onBackPressed();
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

    @Override
    protected void onDestroy() {
        AppActivityManager.getInstance().killActivity(this);
        super.onDestroy();
    }
}
