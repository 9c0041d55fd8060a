package com.lorvirel.edu.tvplayer.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvirel.edu.tvplayer.PlayerSettings;
import com.lorvirel.edu.tvplayer.R;
import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.lorvirel.edu.tvplayer.bean.MideaMessage;
import com.lorvirel.edu.tvplayer.utils.EPLog;
import com.lorvirel.edu.tvplayer.utils.EPUtils;
import com.lorvirel.edu.tvplayer.utils.EPVideoPlayUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Controller over an EduIVideoView: the progress panel, OK to pause / resume, LEFT/RIGHT to seek,
 * DOWN for the play list (VideoListView), whose pick is posted as MideaMessage("popList") and then
 * played. Hosts that handle keys themselves call keyEnter / keyLeftAndRight / keyDown; in full
 * screen with nothing else focused the controller takes the focus and handles the keys itself.
 */
public class EduIMediaController extends FrameLayout {
    private static final int SEEK_STEP_MS = 10000;
    private static final int DEFAULT_TIMEOUT_MS = 3000;
    private static final int PROGRESS_MAX = 1000;

    private Window mWindow;
    private EduIVideoView mVideoView;
    private List<MediaBean> mPlayList;
    private VideoListView mVideoListView;
    private boolean mIsFull;
    private boolean mLoading;
    private boolean mNetError;

    private View mPanel;
    private ProgressBar mProgress;
    private TextView mCurrentTime;
    private TextView mTotalTime;
    private TextView mPrompt;
    private TextView mPauseView;
    private TextView mNetErrorView;

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hideProgress();
        }
    };

    public EduIMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EduIMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.edu_tvplayer_controller_layout, this);
        mPanel = findViewById(R.id.edu_tvplayer_panel);
        mProgress = findViewById(R.id.edu_tvplayer_progress);
        mCurrentTime = findViewById(R.id.edu_tvplayer_current_time);
        mTotalTime = findViewById(R.id.edu_tvplayer_total_time);
        mPrompt = findViewById(R.id.edu_tvplayer_list_prompt);
        mPauseView = findViewById(R.id.edu_tvplayer_pause);
        mNetErrorView = findViewById(R.id.edu_tvplayer_net_error);
        mProgress.setMax(PROGRESS_MAX);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    void setVideoView(EduIVideoView videoView) {
        mVideoView = videoView;
    }

    /**
     * The window's decor view anchors the play list popup.
     */
    public void setWindow(Window window) {
        mWindow = window;
    }

    public void setPlayList(List<MediaBean> playList) {
        mPlayList = playList;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            hide();
        }
    }

    /**
     * Full screen takes the keys (see the class comment) and is kept in PlayerSettings.isFullVideo.
     */
    public void setIsFull(boolean isFull) {
        mIsFull = isFull;
        PlayerSettings.getInstance(getContext()).setFullVideo(isFull);
        setFocusable(isFull);
        setFocusableInTouchMode(isFull);
        if (!isFull) {
            hide();
            hidePlayList();
        }
    }

    public void isVisiblePrompt(boolean visible) {
        mPrompt.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * While loading the keys do nothing.
     */
    public void isLoadding(boolean loading) {
        mLoading = loading;
    }

    /**
     * While the network is lost the error is shown and seeking does nothing.
     */
    public void isNetError(boolean netError) {
        mNetError = netError;
        mNetErrorView.setVisibility(netError ? VISIBLE : GONE);
        if (netError) {
            hide();
        }
    }

    public void show() {
        show(0);
    }

    /**
     * Shows the progress panel; it hides itself after timeoutMs, or stays when timeoutMs is 0.
     */
    public void show(int timeoutMs) {
        if (!isEnabled()) {
            return;
        }
        if (mVideoView != null) {
            setProgress(mVideoView.getCurrentPosition(), mVideoView.getDuration());
        }
        mPanel.setVisibility(VISIBLE);
        removeCallbacks(mFadeOut);
        if (timeoutMs > 0) {
            postDelayed(mFadeOut, timeoutMs);
        }
    }

    public void hide() {
        hideProgress();
        mPauseView.setVisibility(GONE);
    }

    public void hideProgress() {
        removeCallbacks(mFadeOut);
        mPanel.setVisibility(GONE);
    }

    public void hidePlayList() {
        if (mVideoListView != null && mVideoListView.isShowing()) {
            mVideoListView.dismiss();
        }
    }

    public void release() {
        hide();
        hidePlayList();
        mVideoListView = null;
        mVideoView = null;
        mWindow = null;
    }

    /**
     * isPause true pauses and keeps the panel shown; false resumes.
     */
    public void startAndPause(boolean isPause) {
        if (mVideoView == null) {
            return;
        }
        if (isPause) {
            mVideoView.pause();
            mPauseView.setVisibility(VISIBLE);
            show();
        } else {
            mVideoView.start();
            mPauseView.setVisibility(GONE);
            show(DEFAULT_TIMEOUT_MS);
        }
    }

    /**
     * OK pauses or resumes; during the post-roll ad it opens the ad's page when it has one.
     */
    public void keyEnter() {
        if (mVideoView == null) {
            return;
        }
        if (mVideoView.isAdVideo() && !TextUtils.isEmpty(EPVideoPlayUtils.AD_VIDEO_CLICK_URL)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(EPVideoPlayUtils.AD_VIDEO_CLICK_URL));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                EPLog.e("no page for the ad", e);
            }
            return;
        }
        startAndPause(mVideoView.isPlaying());
    }

    /**
     * Seeks SEEK_STEP_MS back (LEFT) or forward (RIGHT), kept within 0..duration, and marks the
     * seek in PlayerSettings.isForward until the key goes up.
     */
    public void keyLeftAndRight(int keyCode) {
        if (mVideoView == null || !mVideoView.isInPlaybackState()) {
            return;
        }
        int duration = mVideoView.getDuration();
        int step = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -SEEK_STEP_MS : SEEK_STEP_MS;
        int position = Math.max(0, Math.min(mVideoView.getCurrentPosition() + step, duration));
        PlayerSettings.getInstance(getContext()).setForwardsate(true);
        mVideoView.seekTo(position);
        show(mVideoView.isPlaying() ? DEFAULT_TIMEOUT_MS : 0);
        setProgress(position, duration);
    }

    /**
     * Opens the play list at the right of the window, marking the item playing.
     */
    public void keyDown() {
        if (mPlayList == null || mPlayList.isEmpty()) {
            return;
        }
        if (mVideoListView == null) {
            mVideoListView = new VideoListView(getContext(), false);
            mVideoListView.setOnItemClickListener(new VideoListView.OnItemClickListener() {
                @Override
                public void onItemClick(ViewGroup parent, View itemView, int position) {
                    playListItem(position);
                }
            });
        }
        hide();
        mVideoListView.setPlaylist(mPlayList);
        mVideoListView.showAtLocation(mWindow.getDecorView(), Gravity.RIGHT, 0, 0);
    }

    /**
     * The event goes out while the previous media is still current, so subscribers can report it;
     * then the picked item becomes the play index and plays.
     */
    private void playListItem(int position) {
        MediaBean bean = mPlayList.get(position);
        hidePlayList();
        EventBus.getDefault().post(new MideaMessage("popList", bean, position));
        PlayerSettings.getInstance(getContext()).setPlayIndex(position);
        if (mVideoView != null) {
            mVideoView.playVideoWithBean(bean);
        }
    }

    /**
     * Total time of the media, in seconds.
     */
    public int getTotalDuration() {
        return mVideoView != null ? mVideoView.getDuration() / 1000 : 0;
    }

    /**
     * Time played of the media, in seconds.
     */
    public int getCurrentDuration() {
        return mVideoView != null ? mVideoView.getCurrentPosition() / 1000 : 0;
    }

    /**
     * The page the post-roll ad opens on OK (empty for none).
     */
    public void setVideoAdClick(String url) {
        EPVideoPlayUtils.AD_VIDEO_CLICK_URL = url;
    }

    void setProgress(int positionMs, int durationMs) {
        mProgress.setProgress(durationMs > 0 ? (int) (PROGRESS_MAX * (long) positionMs / durationMs) : 0);
        mCurrentTime.setText(EPUtils.stringForTime(positionMs));
        mTotalTime.setText(EPUtils.stringForTime(durationMs));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                if (mIsFull && !getRootView().hasFocus()) {
                    requestFocus();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!mLoading && !mNetError) {
                    keyLeftAndRight(keyCode);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (!mLoading) {
                    keyEnter();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (!mLoading) {
                    keyDown();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        PlayerSettings.getInstance(getContext()).setForwardsate(false);
        return super.onKeyUp(keyCode, event);
    }
}
