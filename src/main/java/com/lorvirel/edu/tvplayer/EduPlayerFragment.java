/*
 * Hosts a video view and its media controller in a support Fragment, playing the media list held
 * by PlayerSettings one item after another. create() packs the controller flag and per-video point
 * lists into arguments; onAttach reads them, onViewCreated restores saved state and binds views,
 * and onActivityCreated starts playback, so views are bound before initPlayer runs. Player
 * callbacks switch a loading overlay and a start-tips panel whose network speed text arrives
 * through a Handler. When a media item completes, the next one plays, or the host is told through
 * OnFinishListener if none is left. Errors open a dialog that also ends in onFinish.
 */
package com.lorvirel.edu.tvplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.lorvirel.edu.tvplayer.bean.MideaMessage;
import com.lorvirel.edu.tvplayer.bean.VideoPointList;
import com.lorvirel.edu.tvplayer.utils.EPLog;
import com.lorvirel.edu.tvplayer.utils.EPUtils;
import com.lorvirel.edu.tvplayer.utils.NetWorkSpeedUtils;
import com.lorvirel.edu.tvplayer.widget.CenterTextView;
import com.lorvirel.edu.tvplayer.widget.EduIMediaController;
import com.lorvirel.edu.tvplayer.widget.EduIVideoView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class EduPlayerFragment extends Fragment implements EduIVideoView.OnEduMediaListener {

    /**
     * Key used both in the creation arguments and in saved instance state, so a restored value
     * overrides the argument.
     */
    private static final String KEY_CONTROLLER_ENABLED = "key_controller_enabled";
    private static final String VIDEOPOINT = "videoPoint";

    private static final String TAG = EduPlayerFragment.class.getSimpleName() + " %s";

    private ViewGroup mLoadingView;
    private EduIVideoView mVideoView;
    private EduIMediaController mMediaController;
    private Dialog mErrorDialog;
    private Dialog mNoPermissionDialog;
    private PlayerSettings mPlayerSettings;
    private OnFinishListener mOnFinishListener;
    /**
     * Defaults to true, then set from the arguments in onAttach and from saved state in
     * onViewCreated, in that order.
     */
    private boolean mEnabled = true;

    private LinearLayout mStartTips;
    private CenterTextView mStartTipsTitle;
    private TextView mStartTipsNetSpeed;
    /**
     * Stays true until FirstHandler runs; onBufferingEnd uses it to choose between showing the
     * controller and hiding it.
     */
    private boolean isFirstVisible = true;
    /**
     * Schedules mFirstHandler after the first buffering end; onStop removes the pending callback.
     */
    Handler firstHandler = new Handler();

    public static EduPlayerFragment create(Context context, List<VideoPointList> mVideoPointLists) {
        return create(context, mVideoPointLists, true);
    }

    /**
     * The list is cast to Serializable, so its runtime type must be serializable, and onAttach
     * reads it back as an ArrayList, so an ArrayList is expected.
     */
    public static EduPlayerFragment create(Context context, List<VideoPointList> mVideoPointLists, boolean isControllerEnabled) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_CONTROLLER_ENABLED, isControllerEnabled);
        bundle.putSerializable(VIDEOPOINT, (Serializable) mVideoPointLists);
        return (EduPlayerFragment) Fragment.instantiate(context, EduPlayerFragment.class.getName(), bundle);
    }

    private List<VideoPointList> mVideoPointLists;

    /**
     * Every call in this class passes false.
     */
    public interface OnFinishListener {
        void onFinish(boolean isLand);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host activity that implements OnFinishListener is notified; otherwise completion
        // and error-dialog finishes call nothing.
        if (getActivity() instanceof OnFinishListener) {
            mOnFinishListener = ((OnFinishListener) getActivity());
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            mEnabled = bundle.getBoolean(KEY_CONTROLLER_ENABLED, true);
            mVideoPointLists = (ArrayList) bundle.getSerializable(VIDEOPOINT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EPLog.i(TAG, "onCreateView...");
        return inflater.inflate(R.layout.edu_tvplayer_video_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        EPLog.i(TAG, "onViewCreated...");
        mPlayerSettings = PlayerSettings.getInstance(getContext());
        // Restores before initView so that the controller gets the restored flag and getMediaList
        // reads the restored settings.
        if (savedInstanceState != null) {
            mEnabled = savedInstanceState.getBoolean(KEY_CONTROLLER_ENABLED, true);
            if (mPlayerSettings != null) {
                mPlayerSettings.restoreState(savedInstanceState);
            }
        }
        initView(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_CONTROLLER_ENABLED, mEnabled);
        if (mPlayerSettings != null) {
            mPlayerSettings.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EPLog.i(TAG, "onActivityCreated...");
        // initPlayer dereferences mVideoView and mPlayerSettings, which onViewCreated has already
        // set by the time this callback runs.
        initPlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again after onStop while registration lasts until onDestroy
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        EPLog.i(TAG, "onResume...");
        // Resumes after the pause done in onStop, but only if the view reports a playback state.
        if (mVideoView != null && mVideoView.isInPlaybackState()) {
            mVideoView.start();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        EPLog.i(TAG, "onStop...");
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.cancel();
        }
        if (mNoPermissionDialog != null && mNoPermissionDialog.isShowing()) {
            mNoPermissionDialog.cancel();
        }
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        // Drops a pending three-second hide; if it had not yet run, isFirstVisible stays true and
        // the next buffering end shows the controller and posts it again.
        firstHandler.removeCallbacks(mFirstHandler);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        EPLog.i(TAG, "onDestroy...");
        if (mMediaController != null) {
            // The controller and video view are released and nulled, so later getResultIntent
            // calls omit the position and duration extras.
            mMediaController.release();
            mMediaController = null;
        }
        if (mVideoView != null) {
            mVideoView.releaseBack();
            mVideoView = null;
        }
        mErrorDialog = null;
        mNoPermissionDialog = null;
        mOnFinishListener = null;
        if (mNetWorkSpeedUtils != null) {
            mNetWorkSpeedUtils.cancleShowNetSpeed();
        }
        mNetWorkSpeedUtils = null;
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * May be called before the views exist; the stored flag is then applied in initView.
     */
    public void setControllerEnabled(boolean enabled) {
        mEnabled = enabled;
        if (mMediaController != null) {
            mMediaController.setEnabled(mEnabled);
        }
    }

    /**
     * Needs mPlayerSettings and a non-null activity, both present when called from onViewCreated.
     */
    private void initView(View root) {
        mLoadingView = root.findViewById(R.id.edu_tvplayer_loading);
        mMediaController = root.findViewById(R.id.edu_tvplayer_controller);
        mStartTips = root.findViewById(R.id.edu_tvplayer_start_tips);
        mStartTipsTitle = root.findViewById(R.id.edu_tvplayer_start_tips_title);
        pb_horizontal = root.findViewById(R.id.pb_horizontal);
        mStartTipsNetSpeed = root.findViewById(R.id.tv_player_tips_networkspeed);
        pb_horizontal.setImageResource(R.drawable.custom_progressbar_bg);
        // The cast requires custom_progressbar_bg to be an animation drawable, or it throws
        // ClassCastException.
        animationDrawable = (AnimationDrawable) pb_horizontal.getDrawable();
        mMediaController.setWindow(getActivity().getWindow());
        mMediaController.setPlayList(mPlayerSettings.getMediaList());
        mMediaController.setEnabled(mEnabled);
        mMediaController.setIsFull(true);
        mVideoView = root.findViewById(R.id.video_view);
        mVideoView.setEduMediaController(mMediaController);
    }

    /**
     * The Android player plays at once; the other path first loads the ijk native libraries and
     * starts native profiling. The two branches call setProgressTitle and playVideoWithBean in
     * opposite orders.
     */
    private void initPlayer() {
        mVideoView.setOnEduMediaListener(this);
        if (mPlayerSettings.isAndroidPlayer()) {
            mVideoView.playVideoWithBean(mPlayerSettings.getCurrMedia());
            setProgressTitle(mPlayerSettings.getCurrMedia());
        } else {
            // Each load failure is caught and only printed, so nothing is thrown from here.
            IjkMediaPlayer.loadLibrariesOnce(new IjkLibLoader() {
                @Override
                public void loadLibrary(String libName) {
                    try {
                        System.loadLibrary(libName);
                    } catch (UnsatisfiedLinkError e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            setProgressTitle(mPlayerSettings.getCurrMedia());
            mVideoView.playVideoWithBean(mPlayerSettings.getCurrMedia());
        }
    }

    /**
     * The dialog is built only once and then reused, so later calls show the error code passed on
     * the first call.
     */
    private void showErrorDialog(String errorCode) {
        if (mErrorDialog == null) {
            mErrorDialog = EPUtils.createCommonDialog(getActivity(),
                    getString(R.string.edu_tvplayer_load_media_error), errorCode,
                    getString(R.string.edu_tvplayer_ok_btn), "",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mMediaController != null) {
                                mMediaController.hide();
                            }
                            dialog.cancel();
                            if (mOnFinishListener != null) {
                                mOnFinishListener.onFinish(false);
                            }
                        }
                    });
            // Being non-cancelable, it closes only through its button, which hides the controller
            // and calls onFinish(false).
            mErrorDialog.setCancelable(false);
        }
        mErrorDialog.show();
    }

    /**
     * Builds the data for the host's result: the play index always, plus position and duration
     * only while the video view exists, and the current media if there is one.
     */
    public Intent getResultIntent() {
        Intent data = new Intent();
        data.putExtra("playIndex", mPlayerSettings.getPlayIndex());
        if (mVideoView != null) {
            data.putExtra("playedTime", mVideoView.getCurrentPosition());
            data.putExtra("durationTime", mVideoView.getDuration());
        }
        if (mPlayerSettings.getCurrMedia() != null) {
            data.putExtra("mediaObject", mPlayerSettings.getCurrMedia());
        }
        return data;
    }

    /**
     * Delivered on the main thread; only events named popList are handled, and their name must be
     * non-null because equals is called on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MideaMessage videoEvents) {
        String name = videoEvents.getName();
        if (name.equals("popList")) {
            setProgressTitle(videoEvents.getValues());
        }
    }

    @Override
    public void onPrepared(EduIVideoView mp) {
        EPLog.d(TAG, "onPrepared...");
        // Hides only the loading overlay; the start-tips panel stays up until onBufferingEnd.
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onCompletion(EduIVideoView mp) {
        EPLog.d(TAG, "onCompletion...");
        mLoadingView.setVisibility(View.GONE);
        // A null next media means the list is exhausted, and then the host is notified instead of
        // playback continuing.
        MediaBean mediaBean = mPlayerSettings.getNextMedia();
        if (mediaBean != null) {
            setProgressTitle(mediaBean);
            mVideoView.playVideoWithBean(mediaBean);
        } else if (mOnFinishListener != null) {
            mOnFinishListener.onFinish(false);
        }
    }

    @Override
    public void onBufferingUpdate(EduIVideoView mp, int percent) {

    }

    @Override
    public void onSeekStart(EduIVideoView mp) {
        EPLog.d(TAG, "onSeekStart...");
        // Seeks reuse the buffering overlay, and a completed seek goes through onBufferingEnd,
        // which also restarts a paused player.
        onBufferingStart(mp);
    }

    @Override
    public void onSeekComplete(EduIVideoView mp) {
        EPLog.d(TAG, "onSeekComplete...");
        onBufferingEnd(mp);
    }

    @Override
    public boolean onError(EduIVideoView mp, int what, int extra) {
        EPLog.d(TAG, "onError...what=" + what + ", extra=" + extra);
        mLoadingView.setVisibility(View.GONE);
        // The numeric what code is shown as the dialog message text.
        showErrorDialog("" + what);
        return false;
    }

    @Override
    public boolean onInfo(EduIVideoView mp, int what, int extra) {
        EPLog.d(TAG, "onInfo...what=" + what + ", extra=" + extra);
        // Buffering start and 710 show the overlay; buffering end, rendering start and 1003 run
        // onBufferingEnd; other codes only log, and every code returns true.
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
            case 710:
                onBufferingStart(mp);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
            case 1003:
                onBufferingEnd(mp);
                break;
        }
        return true;
    }

    /**
     * Created lazily in setProgressTitle with mHnadler as its callback target, cancelled in
     * goneProgressBar and onDestroy, and nulled on destroy.
     */
    NetWorkSpeedUtils mNetWorkSpeedUtils;

    /**
     * Shows the start-tips panel and restarts the speed display; a null bean or name keeps the
     * previous title. Needs the views from initView.
     */
    private void setProgressTitle(MediaBean mediaBean) {
        if (mNetWorkSpeedUtils == null)
            mNetWorkSpeedUtils = new NetWorkSpeedUtils(getActivity(), mHnadler);
        mNetWorkSpeedUtils.startShowNetSpeed();
        if (mediaBean != null && mediaBean.name != null) {
            mStartTipsTitle.setText(mediaBean.name);
        }
        mStartTips.setVisibility(View.VISIBLE);
        animationDrawable.start();
    }

    /**
     * Messages with what 100 carry the speed text in obj and write it to the tips panel; other
     * codes are ignored. It is bound to the looper of the thread that creates the fragment.
     */
    private Handler mHnadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    mStartTipsNetSpeed.setText(msg.obj.toString());
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reverses setProgressTitle: hides the panel, stops the animation and stops speed updates.
     */
    private void goneProgressBar() {
        mStartTips.setVisibility(View.GONE);
        animationDrawable.stop();
        if (null != mNetWorkSpeedUtils) {
            mNetWorkSpeedUtils.cancleShowNetSpeed();
        }
    }

    @Override
    public void onNoPermission(EduIVideoView mp, MediaBean bean) {

    }

    private void onBufferingStart(EduIVideoView mp) {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * For example, at the first rendering start at 0 ms the controller is shown and a hide is
     * posted for 3000 ms; once FirstHandler has run, a later seek completion hides it. Each call
     * made while isFirstVisible is still true posts another hide.
     */
    private void onBufferingEnd(EduIVideoView mp) {
        mLoadingView.setVisibility(View.GONE);
        goneProgressBar();
        if (!mp.isPlaying()) {
            mp.start();
        }
        if (mMediaController != null && !isFirstVisible) {
            mMediaController.hide();
        }
        if (mMediaController != null && isFirstVisible) {
            mMediaController.show();
            firstHandler.postDelayed(mFirstHandler, 3000);
        }

    }

    private AnimationDrawable animationDrawable;
    private ImageView pb_horizontal;

    /**
     * Compares the current time, in whole seconds, with each point of the video at the current
     * play index and logs when a point is reached.
     */
    @Override
    public void seekTime(int seekPosition, int currTime, int totalTime) {
        if (mVideoPointLists != null) {
            int playingPosition = mPlayerSettings.getPlayIndex();
            // Throws IndexOutOfBoundsException unless the point list has an entry for the current
            // play index.
            VideoPointList mData = mVideoPointLists.get(playingPosition);
            if (mData == null || mData.getVideoPoints() == null) return;
            List<VideoPointList.VideoPointsBean> VideoPointsBeanlist = mData.getVideoPoints();
            if (VideoPointsBeanlist != null) {
                int len = VideoPointsBeanlist.size();
                for (int j = 0; j < len; j++) {
                    VideoPointList.VideoPointsBean mVideoPointsBean = VideoPointsBeanlist.get(j);
                    // A null point ends the scan for this tick.
                    if (mVideoPointsBean == null) return;
                    int mTime = mVideoPointsBean.getTime();
                    mVideoPointsBean.getUrl();
                    // Truncates milliseconds: a currTime of 12500 gives 12, which matches a point
                    // at 12.
                    int currSeconds = currTime / 1000;
                    Log.d(TAG, "---acme_update_seek_pop:" + "currTime:" + currSeconds + ",time:" + mTime);
                    if (currSeconds == mTime) {
                        // Logs only on the first tick that matches; while the time stays on that
                        // second, later ticks find isPoint false.
                        if (isPoint) {
                            Log.d(TAG, "---acme_update_seek_pop:" + "ok ok ok ok !!!!!!");
                        }
                        isPoint = false;
                    } else {
                        isPoint = true;
                    }
                }
            }
        }
    }

    /**
     * True unless the last point compared in seekTime matched the current second.
     */
    private boolean isPoint = true;

    private class FirstHandler implements Runnable {
        @Override
        public void run() {
            isFirstVisible = false;
            if (mMediaController != null)
                mMediaController.hide();
        }
    }

    /**
     * A single instance, so the removeCallbacks in onStop matches the runnable posted in
     * onBufferingEnd.
     */
    FirstHandler mFirstHandler = new FirstHandler();
}
