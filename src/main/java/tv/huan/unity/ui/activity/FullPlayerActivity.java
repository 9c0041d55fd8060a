/*
 * Hosts the full-screen player fragment. onCreate copies the playback extras (source, recommend
 * slot, video points, type, class id, web-view flag, access) into a new FullPlayerFragment, or
 * reuses the fragment that the fragment manager restored. Back presses and the fragment's finish
 * callback both go through onFinish, which hands the fragment's result intent back to the caller
 * and may route to the home page. The activity registers itself with AppActivityManager on create
 * and removes itself on destroy.
 */
package tv.huan.unity.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.baidu.mobstat.StatService;
import com.lorvirel.edu.tvplayer.bean.VideoPointList;
import com.lorvirel.edu.tvplayer.utils.EPLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import tv.huan.unity.R;
import tv.huan.unity.ui.fragment.FullPlayerFragment;
import tv.huan.unity.util.AppActivityManager;
import tv.huan.unity.util.Futils;

public class FullPlayerActivity extends FragmentActivity implements FullPlayerFragment.OnFinishListener {
    private static final String TAG = FullPlayerActivity.class.getSimpleName() + " %s";
    private FullPlayerFragment mFragment;
    private boolean mBackPressed = false;
    private List<VideoPointList> mVideoPointLists = null;
    private String videoType;
    private String classId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_tvplayer_video_activity);

        UMConfigure.setLogEnabled(false);
        MobclickAgent.openActivityDurationTrack(false);
        AppActivityManager.getInstance().addActivity(FullPlayerActivity.this);

        String videoFrom = getIntent().getStringExtra("videoFrom");
        int videoReco = getIntent().getIntExtra("videoRecommend", 0);

        mVideoPointLists = (ArrayList<VideoPointList>) getIntent().getSerializableExtra("videoPoint");
        videoType = getIntent().getStringExtra("videoType");
        classId = getIntent().getStringExtra("classId");
        // Defaults to true when the extra is missing, the same default FullVideoActivity uses.
        boolean isFromWebView = getIntent().getBooleanExtra("isFromWebView", true);
        String[] access = getIntent().getStringArrayExtra("access");
        // A recreated activity gets its player fragment back from the fragment manager.
        mFragment = (FullPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (mFragment == null) {
            mFragment = FullPlayerFragment.create(this, videoFrom, videoReco, mVideoPointLists, videoType, classId,
                    isFromWebView, access);

            // commitAllowingStateLoss lets the add go through even after state has been saved,
            // though that transaction is then not kept in the saved state.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, mFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
        EPLog.i(TAG, "onResume...");
    }

    @Override
    public void onBackPressed() {
        EPLog.i(TAG, "onBackPressed...");
        // Routes back presses through the same path as the fragment's finish callback, always with
        // isNoPermissionPlay false.
        onFinish(false);
    }

    @Override
    public void onFinish(boolean isNoPermissionPlay) {
        if (mFragment != null) {
            // The result code is 9003 when isNoPermissionPlay is true and 9002 otherwise; with no
            // fragment, no result is set.
            setResult(isNoPermissionPlay ? 9003 : 9002, mFragment.getResultIntent());
        }
        super.onBackPressed();

        // The static flag Futils.isOtherVideo sends the user to HomePageTwoActivity after the
        // player closes; it is cleared first, so it applies once.
        if (Futils.isOtherVideo) {
            Futils.isOtherVideo = false;
            Intent intent = new Intent();
            intent.setClass(FullPlayerActivity.this, HomePageTwoActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    @Override
    protected void onStop() {
        EPLog.i(TAG, "onStop...");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EPLog.i(TAG, "onDestroy...");
        AppActivityManager.getInstance().killActivity(this);
        super.onDestroy();
    }
}
