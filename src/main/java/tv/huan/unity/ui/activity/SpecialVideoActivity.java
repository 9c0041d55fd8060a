/*
 * Hosts SpecialVideoFragment for the contentId extra and closes when the fragment or the back key
 * asks it to. onCreate registers with AppActivityManager and adds the fragment only on a fresh
 * start. MobclickAgent is told of each resume and pause, with automatic activity duration tracking
 * turned off. Back presses and the fragment's finish callback both go through onFinish, which
 * clears PlayerSettings' list before finishing.
 */
package tv.huan.unity.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.lorvirel.edu.tvplayer.PlayerSettings;
import com.umeng.analytics.MobclickAgent;

import tv.huan.unity.R;
import tv.huan.unity.util.AppActivityManager;

public class SpecialVideoActivity extends FragmentActivity
        implements SpecialVideoFragment.OnFinishListener {

    private static final String TAG = "SpecialVideoActivity";
    private SpecialVideoFragment mFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_special_video);
        MobclickAgent.openActivityDurationTrack(false);
        AppActivityManager.getInstance().addActivity(this);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            initIntent();
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String contentId = intent.getStringExtra("contentId");
            // A missing extra becomes an empty string, so the fragment always gets a non-null id.
            if (contentId == null) contentId = "";
            mFragment = SpecialVideoFragment.create(this, contentId);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, mFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Back goes through onFinish, so the player list is cleared on this path too.
        onFinish(false);
    }


    @Override
    public void onFinish(boolean isNoPermissionPlay) {
        PlayerSettings.getInstance(this).clearList();
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        AppActivityManager.getInstance().killActivity(this.getClass());
        super.onDestroy();
    }

}
