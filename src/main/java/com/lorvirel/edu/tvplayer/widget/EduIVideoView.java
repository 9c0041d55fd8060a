/*
 * Wraps either android.media.MediaPlayer or IjkMediaPlayer behind one play, pause and seek API
 * bound to this SurfaceView. playVideoWithBean releases the old player, builds a new one of the
 * type PlayerSettings holds and calls prepareAsync. PlayerCallbacks sends both players' callbacks
 * to the same private handlers, which move mCurrentState and forward to the OnEduMediaListener.
 * handlePrepared calls start, which posts mProgressTicker, and the ticker keeps rescheduling
 * itself only while isPlaying is true. The SurfaceHolder callbacks keep the holder so that a
 * player created before or after the surface exists still gets the display.
 */
package com.lorvirel.edu.tvplayer.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorvirel.edu.tvplayer.PlayerSettings;
import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.lorvirel.edu.tvplayer.utils.EPLog;
import com.lorvirel.edu.tvplayer.utils.EPVideoPlayUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one MediaBean at a time on a SurfaceView, through android.media.MediaPlayer or ijkplayer
 * as PlayerSettings says, and reports to its OnEduMediaListener. Playback starts by itself once
 * prepared; while playing, the position is reported every 500 ms through seekTime and shown on the
 * controller.
 */
public class EduIVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = EduIVideoView.class.getSimpleName() + " %s";
    private static final int PROGRESS_INTERVAL_MS = 500;

    /**
     * Values of mCurrentState; isInPlaybackState accepts PREPARED, PLAYING, PAUSED and
     * PLAYBACK_COMPLETED, and rejects ERROR, IDLE and PREPARING.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    public interface OnEduMediaListener {
        void onPrepared(EduIVideoView mp);

        void onCompletion(EduIVideoView mp);

        void onBufferingUpdate(EduIVideoView mp, int percent);

        void onSeekStart(EduIVideoView mp);

        void onSeekComplete(EduIVideoView mp);

        boolean onError(EduIVideoView mp, int what, int extra);

        boolean onInfo(EduIVideoView mp, int what, int extra);

        void onNoPermission(EduIVideoView mp, MediaBean bean);

        /**
         * seekPosition: where to seek back to after an interruption; all times in ms.
         */
        void seekTime(int seekPosition, int currTimeMs, int totalTimeMs);
    }

    /**
     * At most one of the two players is non-null, since release clears both before
     * playVideoWithBean creates one; methods test mAndroidPlayer first and otherwise use
     * mIjkPlayer.
     */
    private MediaPlayer mAndroidPlayer;
    private IjkMediaPlayer mIjkPlayer;
    private MediaBean mMediaBean;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed, so it is null before the surface
     * exists and after it is gone.
     */
    private SurfaceHolder mSurfaceHolder;
    private OnEduMediaListener mListener;
    private EduIMediaController mMediaController;
    private int mCurrentState = STATE_IDLE;
    private final PlayerCallbacks mCallbacks = new PlayerCallbacks();

    /**
     * Stops rescheduling itself as soon as isPlaying is false, so pause, completion or an error
     * end the loop; start posts it again.
     */
    private final Runnable mProgressTicker = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                int position = getCurrentPosition();
                int duration = getDuration();
                if (mMediaController != null) {
                    mMediaController.setProgress(position, duration);
                }
                if (mListener != null) {
                    // The current position goes out both as the point to seek back to and as the
                    // time played.
                    mListener.seekTime(position, position, duration);
                }
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public EduIVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EduIVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    public void setOnEduMediaListener(OnEduMediaListener listener) {
        mListener = listener;
    }

    public void setEduMediaController(EduIMediaController controller) {
        mMediaController = controller;
        // Links the controller back to this view so that its keys and progress panel act on this
        // player.
        if (controller != null) {
            controller.setVideoView(this);
        }
    }

    /**
     * Drops the media playing and opens the bean's playUrl with the player type PlayerSettings
     * holds; it starts once prepared. Every video but the post-roll ad counts as one play.
     */
    public void playVideoWithBean(MediaBean bean) {
        if (bean == null) {
            return;
        }
        // Must run before mMediaBean is replaced: it stops the ticker, frees the old player and
        // resets the state to IDLE.
        release();
        mMediaBean = bean;
        // isAdVideo reads mMediaBean, so this test has to follow the assignment; each non-ad bean
        // adds one, replays included.
        if (!isAdVideo()) {
            EPVideoPlayUtils.VIDEO_PLAY_NUM++;
        }
        if (mMediaController != null) {
            // A duration of 0 sets the bar to 0 and both times to "00:00" until the new media
            // reports its own.
            mMediaController.setProgress(0, 0);
        }
        PlayerSettings settings = PlayerSettings.getInstance(getContext());
        EPLog.i(TAG, "play " + bean.playUrl + (settings.isAndroidPlayer() ? " (android)" : " (ijk)"));
        try {
            if (settings.isAndroidPlayer()) {
                mAndroidPlayer = new MediaPlayer();
                // Listeners are set before prepareAsync so that no callback of the new player is
                // missed.
                mAndroidPlayer.setOnPreparedListener(mCallbacks);
                mAndroidPlayer.setOnCompletionListener(mCallbacks);
                mAndroidPlayer.setOnBufferingUpdateListener(mCallbacks);
                mAndroidPlayer.setOnSeekCompleteListener(mCallbacks);
                mAndroidPlayer.setOnErrorListener(mCallbacks);
                mAndroidPlayer.setOnInfoListener(mCallbacks);
                mAndroidPlayer.setDataSource(bean.playUrl);
                // Without a surface yet, surfaceCreated attaches the display later.
                if (mSurfaceHolder != null) {
                    mAndroidPlayer.setDisplay(mSurfaceHolder);
                }
                // PREPARING keeps isInPlaybackState false, and so position and duration at 0,
                // until handlePrepared runs.
                mCurrentState = STATE_PREPARING;
                mAndroidPlayer.prepareAsync();
            } else {
                mIjkPlayer = new IjkMediaPlayer();
                // The options take 1 to enable and 0 to disable, and are set before prepareAsync
                // so they apply to this media.
                mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec",
                        settings.isUsingHardwareDecoder() ? 1 : 0);
                mIjkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change",
                        settings.isMediaCodecHandleResolutionChange() ? 1 : 0);
                mIjkPlayer.setOnPreparedListener(mCallbacks);
                mIjkPlayer.setOnCompletionListener(mCallbacks);
                mIjkPlayer.setOnBufferingUpdateListener(mCallbacks);
                mIjkPlayer.setOnSeekCompleteListener(mCallbacks);
                mIjkPlayer.setOnErrorListener(mCallbacks);
                mIjkPlayer.setOnInfoListener(mCallbacks);
                mIjkPlayer.setDataSource(bean.playUrl);
                if (mSurfaceHolder != null) {
                    mIjkPlayer.setDisplay(mSurfaceHolder);
                }
                mCurrentState = STATE_PREPARING;
                mIjkPlayer.prepareAsync();
            }
        } catch (Exception e) {
            // setDataSource or prepareAsync threw; the half-built player stays in its field until
            // the next release.
            EPLog.e("open " + bean.playUrl, e);
            // reported after the call, as the players report errors from their callbacks
            post(new Runnable() {
                @Override
                public void run() {
                    // handleError sets ERROR; if the listener does not handle it, onCompletion
                    // follows, and handleCompletion keeps the ERROR state.
                    if (!handleError(IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0)) {
                        handleCompletion();
                    }
                }
            });
        }
    }

    /**
     * True while the post-roll ad (EPVideoPlayUtils.AD_VIDEO_PLAY_URL) is the media playing.
     */
    public boolean isAdVideo() {
        // A null bean or playUrl gives false, so a missing URL never counts as the ad.
        return mMediaBean != null && mMediaBean.playUrl != null
                && mMediaBean.playUrl.equals(EPVideoPlayUtils.AD_VIDEO_PLAY_URL);
    }

    public boolean isInPlaybackState() {
        // Needs a player object and a state in which the player can be queried or driven.
        return (mAndroidPlayer != null || mIjkPlayer != null) && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
    }

    public boolean isPlaying() {
        if (!isInPlaybackState()) {
            return false;
        }
        // The ijk branch is reached only when mAndroidPlayer is null, and isInPlaybackState has
        // already required one of the two.
        return mAndroidPlayer != null ? mAndroidPlayer.isPlaying() : mIjkPlayer.isPlaying();
    }

    public void start() {
        // Also restarts a completed media, since PLAYBACK_COMPLETED passes isInPlaybackState.
        if (isInPlaybackState()) {
            if (mAndroidPlayer != null) {
                mAndroidPlayer.start();
            } else {
                mIjkPlayer.start();
            }
            mCurrentState = STATE_PLAYING;
            // Removing before posting keeps a single ticker running when start is called twice.
            removeCallbacks(mProgressTicker);
            post(mProgressTicker);
        }
    }

    public void pause() {
        // Only a playing media is paused; the ticker then sees isPlaying false on its next run and
        // stops.
        if (isPlaying()) {
            if (mAndroidPlayer != null) {
                mAndroidPlayer.pause();
            } else {
                mIjkPlayer.pause();
            }
            mCurrentState = STATE_PAUSED;
        }
    }

    /**
     * No clamping here; callers such as EduIMediaController.keyLeftAndRight keep msec within
     * 0..duration. onSeekStart fires before the seek, and handleSeekComplete reports its end.
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            if (mListener != null) {
                mListener.onSeekStart(this);
            }
            if (mAndroidPlayer != null) {
                mAndroidPlayer.seekTo(msec);
            } else {
                mIjkPlayer.seekTo(msec);
            }
        }
    }

    public int getCurrentPosition() {
        if (!isInPlaybackState()) {
            return 0;
        }
        // ijkplayer returns a long, narrowed to int; outside a playback state the result is 0.
        return mAndroidPlayer != null ? mAndroidPlayer.getCurrentPosition() : (int) mIjkPlayer.getCurrentPosition();
    }

    public int getDuration() {
        if (!isInPlaybackState()) {
            return 0;
        }
        return mAndroidPlayer != null ? mAndroidPlayer.getDuration() : (int) mIjkPlayer.getDuration();
    }

    /**
     * Releases the player when the screen goes away.
     */
    public void releaseBack() {
        release();
        // Also forgets the bean, so isAdVideo turns false until another media is played.
        mMediaBean = null;
    }

    /**
     * Listener and controller stay attached, so a later playVideoWithBean reports to the same
     * objects.
     */
    private void release() {
        removeCallbacks(mProgressTicker);
        if (mAndroidPlayer != null) {
            mAndroidPlayer.release();
            mAndroidPlayer = null;
        }
        if (mIjkPlayer != null) {
            mIjkPlayer.release();
            mIjkPlayer = null;
        }
        mCurrentState = STATE_IDLE;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the new surface to a player opened before the surface existed.
        mSurfaceHolder = holder;
        if (mAndroidPlayer != null) {
            mAndroidPlayer.setDisplay(holder);
        } else if (mIjkPlayer != null) {
            mIjkPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the display from the player while the surface is gone; surfaceCreated attaches
        // the next one.
        mSurfaceHolder = null;
        if (mAndroidPlayer != null) {
            mAndroidPlayer.setDisplay(null);
        } else if (mIjkPlayer != null) {
            mIjkPlayer.setDisplay(null);
        }
    }

    private void handlePrepared() {
        // The listener is notified while the state is still PREPARED; start then moves it to
        // PLAYING and starts the ticker.
        mCurrentState = STATE_PREPARED;
        if (mListener != null) {
            mListener.onPrepared(this);
        }
        start();
    }

    private void handleCompletion() {
        removeCallbacks(mProgressTicker);
        // Keeps ERROR after a failed media, so isInPlaybackState stays false and position and
        // duration read 0.
        if (mCurrentState != STATE_ERROR) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
        }
        if (mListener != null) {
            mListener.onCompletion(this);
        }
    }

    /**
     * Unhandled errors (the listener returns false) end the media, as both players do: the player
     * then reports completion.
     */
    private boolean handleError(int what, int extra) {
        EPLog.e(TAG, "error what=" + what + ", extra=" + extra);
        // The ticker stops here because isPlaying turns false once the state is ERROR.
        removeCallbacks(mProgressTicker);
        mCurrentState = STATE_ERROR;
        // With no listener the error counts as unhandled, and completion follows.
        return mListener != null && mListener.onError(this, what, extra);
    }

    private boolean handleInfo(int what, int extra) {
        return mListener != null && mListener.onInfo(this, what, extra);
    }

    private void handleBufferingUpdate(int percent) {
        if (mListener != null) {
            mListener.onBufferingUpdate(this, percent);
        }
    }

    private void handleSeekComplete() {
        // Refreshes the controller with the position the seek reached, before the next tick.
        if (mMediaController != null) {
            mMediaController.setProgress(getCurrentPosition(), getDuration());
        }
        if (mListener != null) {
            mListener.onSeekComplete(this);
        }
    }

    /**
     * Forwards the callbacks of either player to the same handlers.
     */
    private class PlayerCallbacks implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
            IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
            IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnSeekCompleteListener,
            IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener {

        /**
         * One instance is registered with whichever player is created, so both reach the same
         * handlers.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            handlePrepared();
        }

        @Override
        public void onPrepared(IMediaPlayer mp) {
            handlePrepared();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            handleCompletion();
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            handleCompletion();
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            handleBufferingUpdate(percent);
        }

        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            handleBufferingUpdate(percent);
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            handleSeekComplete();
        }

        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            handleSeekComplete();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return handleError(what, extra);
        }

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            return handleError(what, extra);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return handleInfo(what, extra);
        }

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            return handleInfo(what, extra);
        }
    }
}
