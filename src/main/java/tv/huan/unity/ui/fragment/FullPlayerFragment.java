/*
 * Plays a list of media full screen. It reads its options from the fragment arguments and takes
 * the play list and current index from the shared PlayerSettings. Player callbacks from
 * EduIVideoView drive a loading overlay, start tips with a network speed readout, and the media
 * controller. At each media change the outgoing media is reported to statistics, and the access
 * URLs stored at the new play index in accessList go to an AccessThread. When a list opened from
 * home runs out, recommendations fetched earlier by VideoRecoAsync are shown or played; otherwise
 * the host activity is asked to finish. EventBus events, received between onResume and onPause,
 * switch media, pause or resume, restart after a network interruption, and act on recommendation
 * choices.
 */
package tv.huan.unity.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirel.edu.tvplayer.PlayerSettings;
import com.lorvirel.edu.tvplayer.bean.FullRecoBean;
import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.lorvirel.edu.tvplayer.bean.MideaMessage;
import com.lorvirel.edu.tvplayer.bean.VideoPointList;
import com.lorvirel.edu.tvplayer.utils.EPLog;
import com.lorvirel.edu.tvplayer.utils.EPUtils;
import com.lorvirel.edu.tvplayer.utils.NetWorkSpeedUtils;
import com.lorvirel.edu.tvplayer.widget.CenterTextView;
import com.lorvirel.edu.tvplayer.widget.EduIMediaController;
import com.lorvirel.edu.tvplayer.widget.EduIVideoView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.ad.HuanAdHelper;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.bean.response.Datas;
import tv.huan.unity.api.bean.response.VideoPointsBean;
import tv.huan.unity.entity.MessBody;
import tv.huan.unity.entity.PlayerMessEvent;
import tv.huan.unity.statistic.CircleDataBean;
import tv.huan.unity.statistic.OrganizeStatistic;
import tv.huan.unity.ui.activity.CircleDetailActivity;
import tv.huan.unity.ui.activity.CircleInfoActivity;
import tv.huan.unity.ui.activity.SpecialVideosActivity;
import tv.huan.unity.ui.common.BaseCommon;
import tv.huan.unity.ui.common.Common;
import tv.huan.unity.ui.view.VideoRecoView;
import tv.huan.unity.util.AccessThread;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.Log;
import tv.huan.unity.util.TagListMessageEvent;

/**
 * The video view reports prepare, info, error, completion, seek and time ticks to this fragment
 * through the listener that initPlayer registers.
 */
public class FullPlayerFragment extends Fragment implements EduIVideoView.OnEduMediaListener{

    private static final String TAG = "FullPlayerFragment";
    /**
     * Compared with videoFrom: only a "home" origin starts VideoRecoAsync in initPlayer and gets
     * recommendations when the list runs out.
     */
    private static final String FROM_HOME = "home";
    private static final String VIDEO_RECO = "videoRecommend";
    private static final String VIDEOPOINT = "videoPoint";
    private static final String VIDEO_TYPE = "videoType";
    /**
     * Argument key holding isFromWebView, which controls whether the start prompt is shown.
     */
    private static final String OPEN_VIDEO_FROM = "isAppInside";
    private static final String VIDEO_FROM = "videoFrom";
    private static final String VIDEO_ACCESS = "access";
    private static final String CLASS_ID = "classId";
    private static  final int MSG_UPLOAD_PLAY = 1;
    /**
     * Used both as an argument key and as a saved state key, so a restored state overrides the
     * argument value.
     */
    private static final String KEY_CONTROLLER_ENABLED = "key_controller_enabled";
    private ViewGroup mLoadingView;
    private TextView mNetSp;
    private EduIMediaController mMediaController;
    private EduIVideoView mVideoView;
    private PlayerSettings mPlayerSettings;
    private OnFinishListener mOnFinishListener;
    private Dialog mErrorDialog,mNoPermissionDialog;
    /**
     * Starts true, is then set from the arguments in onAttach, and in onViewCreated a saved
     * instance state can override it.
     */
    private boolean mEnabled = true;
    /**
     * Cleared before every onFinish call made from a FullRecoBean event, so onStop skips the
     * closing watch report when the user leaves through a recommendation.
     */
    private boolean isNormalQuit = true;

    private LinearLayout mStartTips,mStartPrompt;
    private CenterTextView mStartTipsTitle;
    private ImageView pb_horizontal;
    private AnimationDrawable animationDrawable;
    NetWorkSpeedUtils mNetWorkSpeedUtils;
    private TextView mStartTipsNetSpeed;
    private MediaBean mediaBean;
    /**
     * Controls whether the start prompt is VISIBLE or INVISIBLE and is also passed to the
     * controller in initView.
     */
    private Boolean isFromWebView = true;
    /**
     * Looked up by play index in setExposuresAccess. Entry 0 is the access array from the
     * arguments, added in onActivityCreated; VideoRecoAsync appends one entry for each recommended
     * video, in play list order.
     */
    List<String[]> accessList = new ArrayList<String[]>();
    /**
     * Holds the last onError "what" code as text and is sent along with the play error statistic.
     */
    String errorCode;
    private List<VideoPointList> mVideoPointLists;
    /**
     * Stays true until FirstHandler runs 3000 ms after a buffering end. While it is true a
     * buffering end shows the controller instead of hiding it.
     */
    private boolean isFirstVisible = true;
    /**
     * Also carries the delayed seek from goneProgressBar and the network restart from
     * onEvent(TagListMessageEvent). onStop removes only mFirstHandler, while onDestroy clears
     * every pending callback.
     */
    Handler firstHandler = new Handler();
    FirstHandler mFirstHandler = new FirstHandler();
    /**
     * Recommendation popup used by videoRecoStart when videoReco is not 1. It is built with the
     * application context because it is created before the fragment is attached.
     */
    VideoRecoView mVideoRecoView = new VideoRecoView(App.getContext());
    /**
     * Set by onError for code -10000. While it is set, a buffering end does not show the
     * controller, and a tag 2 TagListMessageEvent is allowed to restart playback.
     */
    private boolean isNetInterrupt = false;
    /**
     * Given to NetWorkSpeedUtils in setProgressTitle. A message with what 100 carries text in obj,
     * which is shown in the start tips speed field.
     */
    private Handler mHnadler = new Handler(){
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
     * Same as the full factory, with the controller enabled.
     */
    public static FullPlayerFragment create(Context context,String videoFrom,int videoReco,List<VideoPointList> mVideoPointLists,String videoType,String classId,boolean isFromWebView,String[] access) {
        return create(context,videoFrom,videoReco,mVideoPointLists,true,videoType,classId,isFromWebView,access);
    }

    /**
     * Packs every option into the arguments Bundle so that they survive fragment recreation. The
     * point list is cast to Serializable and cast back to ArrayList in onAttach, so callers must
     * pass an ArrayList.
     */
    public static FullPlayerFragment create(Context context, String videoFrom,int videoReco,
                                            List<VideoPointList> mVideoPointLists,
                                            boolean isControllerEnabled,String videoType,String classId,boolean isFromWebView,String[] access) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_CONTROLLER_ENABLED, isControllerEnabled);
        bundle.putString(VIDEO_FROM, videoFrom);
        bundle.putInt(VIDEO_RECO,videoReco);
        bundle.putSerializable(VIDEOPOINT, (Serializable) mVideoPointLists);
        bundle.putString(VIDEO_TYPE, videoType);
        bundle.putString(CLASS_ID,classId);
        bundle.putBoolean(OPEN_VIDEO_FROM,isFromWebView);
        bundle.putStringArray(VIDEO_ACCESS, access);
        return (FullPlayerFragment) Fragment.instantiate(context, FullPlayerFragment.class.getName(), bundle);
    }

    /**
     * Runs before the view is created, so every option field is set before initView and initPlayer
     * read it. fromPage names the host activity for the access path statistic. If the activity
     * does not implement OnFinishListener, requests to finish are dropped.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fromPage = getActivity().getClass().getSimpleName();
        if (getActivity() instanceof OnFinishListener)
            mOnFinishListener = (OnFinishListener) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mEnabled = bundle.getBoolean(KEY_CONTROLLER_ENABLED, true);
            videoFrom = bundle.getString(VIDEO_FROM);
            videoReco = bundle.getInt(VIDEO_RECO,0);
            // Throws ClassCastException if the stored list is not an ArrayList.
            mVideoPointLists = (ArrayList<VideoPointList>) bundle.getSerializable(VIDEOPOINT);
            videoType = bundle.getString(VIDEO_TYPE);
            classId = bundle.getString(CLASS_ID);
            isFromWebView = bundle.getBoolean(OPEN_VIDEO_FROM,true);
            access = bundle.getStringArray(VIDEO_ACCESS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EPLog.i(TAG, "onCreateView...");
        return inflater.inflate(R.layout.edu_tvplayer_video_layout, container, false);
    }

    /**
     * PlayerSettings is restored from saved state before initView, because initView hands the
     * settings' media list to the controller.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        EPLog.i(TAG, "onViewCreated...");
        mPlayerSettings = PlayerSettings.getInstance(getContext());
        if (savedInstanceState != null) {
            mEnabled = savedInstanceState.getBoolean(KEY_CONTROLLER_ENABLED, true);
            if (mPlayerSettings != null)
                mPlayerSettings.restoreState(savedInstanceState);
        }
        initView(view);
    }

    /**
     * Saves the controller flag and the player settings so that onViewCreated can restore them
     * after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_CONTROLLER_ENABLED, mEnabled);
        if (mPlayerSettings != null)
            mPlayerSettings.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts playback, then sends the initial access URLs on a background AccessThread when there
     * are any.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EPLog.i(TAG, "onActivityCreated...");
        initPlayer();
        if(access == null || access.length == 0){

        }else {
            // If an earlier AccessThread is still running, the method returns here, so the append
            // to accessList below is skipped for this call.
            if(accessThread !=null && accessThread.isAlive()){
                return;
            }else {
                Log.i(TAG,"access:"+ Arrays.toString(access));
                accessThread = new AccessThread(access);
                accessThread.start();
            }
        }
        // The array is appended even when it is null or empty, so index 0 of accessList still
        // lines up with the first media.
        accessList.add(access);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * startTimeReport marks when the page became visible, for the access path statistic in the
     * FullRecoBean tag 2 branch. Registration is checked first because EventBus throws on a
     * duplicate register.
     */
    @Override
    public void onResume() {
        super.onResume();
        startTimeReport =  DateUtils.getNowTime();
        MobclickAgent.onPageStart("FullPlayerFragment");
        EPLog.i(TAG, "onResume...");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Resumes a video that onPause or onStop paused; a player that is not yet prepared is left
        // alone.
        if (mVideoView != null && mVideoView.isInPlaybackState()) {
            mVideoView.start();
        }
    }

    /**
     * Dialogs are cancelled and playback paused, and unregistering means no EventBus events arrive
     * while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FullPlayerFragment");
        if (mErrorDialog != null && mErrorDialog.isShowing())
            mErrorDialog.cancel();
        if (mNoPermissionDialog != null && mNoPermissionDialog.isShowing())
            mNoPermissionDialog.cancel();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends the closing watch report for the current media unless the user left through a
     * recommendation or an ad video is playing. It then cancels a running recommendation fetch so
     * that onPostExecute cannot run on a stopped fragment.
     */
    @Override
    public void onStop() {
        EPLog.i(TAG, "onStop...");
        if(isNormalQuit && mVideoView != null && !mVideoView.isAdVideo()){
            setVideoEvent();
            pushData();
        }
        if (mVideoRecoAsync != null && mVideoRecoAsync.getStatus() == AsyncTask.Status.RUNNING){
            mVideoRecoAsync.cancel(true);
        }
        if (mErrorDialog != null && mErrorDialog.isShowing())
            mErrorDialog.cancel();
        if (mNoPermissionDialog != null && mNoPermissionDialog.isShowing())
            mNoPermissionDialog.cancel();
        if (mVideoView != null){
            mVideoView.pause();
        }
        // Removes only the runnable that ends the first visible period; a delayed seek or restart
        // that is still pending stays queued until onDestroy.
        firstHandler.removeCallbacks(mFirstHandler);
        super.onStop();
    }

    /**
     * The controller is always released. The video view is released here only for the Android
     * player; with the other player it is kept.
     */
    @Override
    public void onDestroy() {
        EPLog.i(TAG, "onDestroy...");
        if (mMediaController != null){
            mMediaController.setIsFull(false);
            mMediaController.release();
            mMediaController = null;
        }
        if (mVideoView != null && mPlayerSettings.isAndroidPlayer()){
            mVideoView.releaseBack();
            mVideoView = null;
        }
        mErrorDialog = null;
        mNoPermissionDialog = null;
        mOnFinishListener = null;
        mNetWorkSpeedUtils = null;
        // Passing null removes every pending runnable, including a network restart that is still
        // waiting.
        firstHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        access = null;
        super.onDestroy();
    }

    /**
     * Can be called before the view exists; initView then applies the stored flag to the
     * controller.
     */
    public void setControllerEnabled(boolean enabled) {
        mEnabled = enabled;
        if (mMediaController != null)
            mMediaController.setEnabled(mEnabled);
    }

    /**
     * Finds the views and configures the controller with the window, the play list from
     * PlayerSettings, the enabled flag and full screen mode.
     */
    private void initView(View root) {
        mLoadingView = (ViewGroup) root.findViewById(R.id.edu_tvplayer_loading);
        mNetSp = (TextView) root.findViewById(R.id.edu_tvplayer_netsp);
        mMediaController = (EduIMediaController) root.findViewById(R.id.edu_tvplayer_controller);
        mStartTips = (LinearLayout) root.findViewById(R.id.edu_tvplayer_start_tips);
        mStartTipsTitle = (CenterTextView) root.findViewById(R.id.edu_tvplayer_start_tips_title);
        pb_horizontal = (ImageView) root.findViewById(R.id.pb_horizontal);
        mStartTipsNetSpeed = (TextView) root.findViewById(R.id.tv_player_tips_networkspeed);
        mStartPrompt = (LinearLayout) root.findViewById(R.id.edu_tvplayer_prompt);
        pb_horizontal.setImageResource(R.drawable.custom_progressbar_bg);
        // The cast needs custom_progressbar_bg to be an animation drawable; setProgressTitle and
        // goneProgressBar start and stop it.
        animationDrawable = (AnimationDrawable) pb_horizontal.getDrawable();

        mMediaController.setWindow(getActivity().getWindow());
        mMediaController.setPlayList(mPlayerSettings.getMediaList());
        mMediaController.setEnabled(mEnabled);
        mMediaController.setIsFull(true);
        mMediaController.isVisiblePrompt(isFromWebView);
        if(isFromWebView){
            mStartPrompt.setVisibility(View.VISIBLE);
        }else {
            mStartPrompt.setVisibility(View.INVISIBLE);
        }
        mVideoView = (EduIVideoView) root.findViewById(R.id.video_view);
        mVideoView.setEduMediaController(mMediaController);
    }

    /**
     * startTime opens the watch period for the first media. Both branches play the current media
     * from PlayerSettings and show its start tips.
     */
    private void initPlayer() {
        startTime =   DateUtils.getNowTime();
        mVideoView.setOnEduMediaListener(this);
        if (mPlayerSettings.isAndroidPlayer()) {
            mediaBean = mPlayerSettings.getCurrMedia();
            mVideoView.playVideoWithBean(mediaBean);
            setProgressTitle(mediaBean);
        } else {
            // Native libraries for the ijk player are loaded once per process. Load errors are
            // only printed, so a missing library shows up later as a playback failure.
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
            mediaBean =  mPlayerSettings.getCurrMedia();
            setProgressTitle(mediaBean);
            mVideoView.playVideoWithBean(mediaBean);
        }
        // Only a home origin with a current media fetches recommendations. Its result fills datas,
        // which onCompletion checks when the list runs out.
        if(FROM_HOME.equals(videoFrom) && mediaBean != null ){
            String videoId = mediaBean.videoId;
            mVideoRecoAsync = new VideoRecoAsync();
            mVideoRecoAsync.execute(new String[]{videoId});
        }
    }

    /**
     * The dialog is built once and reused. It cannot be cancelled with back, so the only way out
     * is OK, which hides the controller and asks the host to finish.
     */
    private void showErrorDialog(String errorCode) {
        if (mErrorDialog == null) {
            mErrorDialog = EPUtils.createCommonDialog(getActivity(),
                    getString(R.string.edu_tvplayer_load_media_error),
                    errorCode,
                    getString(R.string.edu_tvplayer_ok_btn), "",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mMediaController != null)
                                mMediaController.hide();
                            dialog.cancel();
                            if (mOnFinishListener != null)
                                mOnFinishListener.onFinish(false);
                        }
                    });
            mErrorDialog.setCancelable(false);
        }
        mErrorDialog.show();
    }

    /**
     * Reports the current play index, position, duration and current media to the caller; position
     * and duration are left out once the video view is gone.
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
     * A "popList" message means a new item was picked from the play list. The outgoing media is
     * reported first, then the watch period is restarted, the new bean is taken from the message,
     * and its access URLs are sent. This handler does not start playback itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MideaMessage videoEvents) {
        if (videoEvents.getName().equals("popList")) {
            setVideoEvent();
            pushData();
            startTime =  DateUtils.getNowTime();
            mediaBean = videoEvents.getValues();
            setProgressTitle(mediaBean);
            // Resets the last tick position so that a later network restart does not seek into the
            // previous media.
            seekToPosition_qian = 0;
            int index = videoEvents.getPosition();
            setExposuresAccess(index);
            Log.i(TAG, "onMessageEvent..." + index);

        }
    }
    /**
     * Forwards an external pause or resume request to the controller; a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerMessEvent messageEvent) {
        Log.d(TAG, "---huan_event_message_player------");
        if (messageEvent != null){
            boolean isPause = messageEvent.isPause();
            Log.d(TAG, "---huan_event_message_player--isPause:"+isPause);
            if(mMediaController != null){
                mMediaController.startAndPause(isPause);
            }
        }
    }
    /**
     * Hides only the buffering overlay; the start tips stay until a buffering end code arrives in
     * onInfo.
     */
    @Override
    public void onPrepared(EduIVideoView mp) {
        EPLog.d(TAG, "onPrepared...");
        mLoadingView.setVisibility(View.GONE);
    }


    /**
     * Sends a watch event for mediaBean. Its tags are the tags of the point list entry at the
     * current play index, when that index is within range. Durations come from the controller and
     * are sent both as strings and as the raw current value; for example a total of 120000 and a
     * current value of 45000 give "120000" and "45000".
     */
    private void setVideoEvent() {
        if(mPlayerSettings != null && mMediaController !=null){
            int i = mPlayerSettings.getPlayIndex();
            if (mediaBean != null) {
                String tags[] = null;
                if(mVideoPointLists != null && mVideoPointLists.size() > 0){
                    if(mVideoPointLists.size() > i){
                        VideoPointList mPointData = mVideoPointLists.get(i);
                        tags = mPointData.getTags();
                    }
                }
                int totalDuration = mMediaController.getTotalDuration();
                int currentDuration = mMediaController.getCurrentDuration();
                String vdu = totalDuration +"";
                String wdu = currentDuration + "";
                Log.d(TAG, "video_umeng_ totalDuration:" + totalDuration+",currentDuration:"+currentDuration+",tags:"+ Arrays.toString(tags));
                BaseCommon common =  new BaseCommon();
                common.setVideoEvent(getActivity(), mediaBean.videoId, mediaBean.name, tags, vdu, wdu,currentDuration);
            }
        }
    }
    /**
     * Records one play period for mediaBean, from startTime to now, and is called next to
     * setVideoEvent at each media change. Callers reset startTime afterwards so periods do not
     * overlap.
     */
    public void pushData(){
        if(mediaBean != null){
            int i = mPlayerSettings.getPlayIndex();
            String tags[] = null;
            if(mVideoPointLists != null && mVideoPointLists.size() > 0){
                if(mVideoPointLists.size() > i){
                    VideoPointList mPointData = mVideoPointLists.get(i);
                    tags = mPointData.getTags();
                }
            }
            CircleDataBean circleDataBean = new CircleDataBean();
            circleDataBean.setVideo_name(mediaBean.name);
            circleDataBean.setVideo_id(mediaBean.videoId);
            circleDataBean.setVideo_type(videoType);
            circleDataBean.setVideo_start_time(startTime);
            circleDataBean.setVideo_end_time(DateUtils.getNowTime());
            circleDataBean.setVideo_tag(tags);
            OrganizeStatistic.getInstance().setVideoPlay(circleDataBean,0);
        }
    }
    /**
     * Starts a new AccessThread for the access array at this play index. An out of range index, a
     * null entry or an empty entry sends nothing; for example, with one entry and position 1
     * nothing is sent.
     */
    private void setExposuresAccess(int position){
        Log.i(TAG,"access_activity_position:"+position);
        if(accessList != null && accessList.size() > 0){
            if(accessList.size() > position){
                String[] access = accessList.get(position);
                if(access == null || access.length == 0){

                }else {
                    AccessThread accessThread = new AccessThread(access);
                    accessThread.start();
                }
            }
        }
    }
    /**
     * When the ad helper asks for a post-roll ad, given whether this is the first index and the
     * totalTime from the last tick, the ad is played and the method returns without reporting or
     * advancing.
     */
    @Override
    public void onCompletion(EduIVideoView mp) {
        EPLog.d(TAG, "onCompletion...");
        mLoadingView.setVisibility(View.GONE);
        if (mMediaController != null){
            mMediaController.hidePlayList();
            boolean isNeedAd = HuanAdHelper.getInstance().isNeedGetAd(mPlayerSettings.isFirstIndex(),totalTime);
            if(isNeedAd){
                HuanAdHelper.getInstance().adPostVideo(mVideoView,mMediaController);
                return;
            }
        }
        // Reports the finished media, then opens a new watch period and asks PlayerSettings for
        // the next media.
        setVideoEvent();
        pushData();
        startTime =  DateUtils.getNowTime();
        mediaBean =  mPlayerSettings.getNextMedia();
        if (mediaBean != null) {
            setProgressTitle(mediaBean);
            mVideoView.playVideoWithBean(mediaBean);
            int index = mPlayerSettings.getPlayIndex();
            setExposuresAccess(index);
        } else {
            // datas is cleared after the recommendations are shown, so the next time the list runs
            // out the host is asked to finish.
            if(FROM_HOME.equals(videoFrom) && datas != null){
                videoRecoStart();
                datas = null;
            }else {
                if (mOnFinishListener != null)
                    mOnFinishListener.onFinish(false);
            }
            // Runs even when there is no next media, so the access array at the final index is
            // sent again.
            int index = mPlayerSettings.getPlayIndex();
            setExposuresAccess(index);
        }
    }

    /**
     * With videoReco 1 it posts a tag 1 FullRecoBean at position 0 with the combined playList,
     * which onEvent(FullRecoBean) plays from its first item. Otherwise it shows the popup with the
     * raw recommendation data anchored to the bottom of the view.
     */
    private void videoRecoStart(){
        if(videoReco == 1){
            EventBus.getDefault().post(new FullRecoBean(1,0,"","",playList));
        }else {
            if(mVideoRecoView != null){
                mVideoRecoView.setList(datas);
                mVideoRecoView.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
            }
        }
    }

    @Override
    public void onBufferingUpdate(EduIVideoView mp, int percent) {
    }

    /**
     * A seek shows the same loading overlay as buffering; a later buffering end code hides it.
     */
    @Override
    public void onSeekStart(EduIVideoView mp) {
        EPLog.d(TAG, "onSeekStart...");
        onBufferingStart(mp);
    }

    @Override
    public void onSeekComplete(EduIVideoView mp) {
        EPLog.d(TAG, "onSeekComplete...");
    }

    /**
     * Code -10000 is treated as a network interruption. The position of the last tick is kept in
     * seekToPosition so that the tag 2 restart can seek back to it.
     */
    @Override
    public boolean onError(EduIVideoView mp, int what, int extra) {
        EPLog.d(TAG, "onError...what=" + what + ", extra=" + extra);
        errorCode = what + "";
        if(what == -10000){
            isNetInterrupt = true;
            if(mMediaController != null){
                mMediaController.isNetError(true);
            }
            // 未知网络错误
            seekToPosition = seekToPosition_qian;
        }
        // Shows the loading overlay with a zero speed label and reports the error for the media
        // PlayerSettings holds as current, not for mediaBean.
        mLoadingView.setVisibility(View.VISIBLE);
        mNetSp.setText("0kb/s");
        Common common =  new BaseCommon();
        MediaBean mediaBean = null;
        if(mPlayerSettings != null){
            mediaBean = mPlayerSettings.getCurrMedia();
        }
        if(mediaBean != null){
            common.setPlayError(App.getContext(), mediaBean.videoId, mediaBean.name,DateUtils.getNowTime(),errorCode);
        }
        return false;
    }

    /**
     * Returns true for every code; codes not listed leave the UI unchanged.
     */
    @Override
    public boolean onInfo(EduIVideoView mp, int what, int extra) {
        EPLog.d(TAG, "onInfo...what=" + what + ", extra=" + extra);
        // player info codes: buffering started / finished, rendering started
        switch (what) {
            case 701:
            case 710:
                onBufferingStart(mp);
                break;
            case 3:
            case 702:
            case 1003:
                onBufferingEnd(mp);
                break;
        }
        return true;
    }

    /**
     * Puts the UI in loading mode for a new media: the controller and its play list are hidden,
     * the start tips and animation are shown, and a speed meter starts. A play start statistic is
     * sent only when the bean has a name.
     */
    private void setProgressTitle(MediaBean mediaBean) {
        isLoadding = true;
        if (mMediaController != null) {
            mMediaController.isLoadding(isLoadding);
            mMediaController.hidePlayList();
            mMediaController.hide();
        }
        // The speed meter is created once and reused for every later media.
        if (mNetWorkSpeedUtils == null){
            mNetWorkSpeedUtils = new NetWorkSpeedUtils(getActivity(),mHnadler);
        }
        mNetWorkSpeedUtils.startShowNetSpeed();
        if (mediaBean != null && mediaBean.name != null) {
            mStartTipsTitle.setText(mediaBean.name);
            Common common = new BaseCommon();
            common.setPlayStart(App.getContext(), mediaBean.videoId,mediaBean.name,DateUtils.getNowTime());
        }
        mStartTips.setVisibility(View.VISIBLE);
        animationDrawable.start();
    }
    /**
     * Leaves loading mode. After a network restart, when isNetOK is set, it seeks 100 ms later to
     * the saved position and then clears that position, so the seek happens once.
     */
    private void goneProgressBar(){
        isLoadding = false;
        if (mMediaController != null) {
            mMediaController.isLoadding(isLoadding);
        }
        if (isNetOK){
            isNetOK = false;
            firstHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVideoView.seekTo(seekToPosition);
                    seekToPosition = 0;
                }
            },100);
        }
        mStartTips.setVisibility(View.GONE);
        animationDrawable.stop();
        if (mNetWorkSpeedUtils != null){
            mNetWorkSpeedUtils.cancleShowNetSpeed();
        }
    }
    @Override
    public void onNoPermission(EduIVideoView mp, MediaBean bean) {
    }

    /**
     * Clears the speed label and shows the overlay; it is used for both seeks and buffering
     * starts.
     */
    private void onBufferingStart(EduIVideoView mp) {
        mLoadingView.setVisibility(View.VISIBLE);
        mNetSp.setText("");
    }

    /**
     * Hides every loading indicator and starts the player if it is not already playing.
     */
    private void onBufferingEnd(EduIVideoView mp) {
        mLoadingView.setVisibility(View.GONE);
        goneProgressBar();
        if (!mp.isPlaying())
            mp.start();
        // After the first visible period, each buffering end hides the controller.
        if (mMediaController != null  && !isFirstVisible ){
            mMediaController.hide();
        }
        // During the first visible period the controller is shown, and FirstHandler hides it 3000
        // ms later, unless the network was interrupted.
        if(mMediaController != null && isFirstVisible && !isNetInterrupt){
            mMediaController.show();
            firstHandler.postDelayed(mFirstHandler, 3000);
        }
    }
    /**
     * Tag 2 only restarts playback after a network interruption. After a 5000 ms delay it clears
     * the error state and replays the current media; onDestroy drops a replay still waiting.
     * isNetOK must be set before playVideoWithBean, so that the next buffering end in
     * goneProgressBar seeks back to seekToPosition.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TagListMessageEvent messageEvent) {
        // A tag 2 event while no interruption is recorded does nothing.
        if (messageEvent.getTagId() == 2 && isNetInterrupt) {
            firstHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isNetInterrupt = false;
                    mMediaController.isNetError(false);
                    MediaBean mediaBean = mPlayerSettings.getCurrMedia();
                    if(mediaBean != null){
                        isNetOK = true;
                        setProgressTitle(mediaBean);
                        mVideoView.playVideoWithBean(mediaBean);
                    }
                }
            },5000);
        }
    }


    /**
     * Implemented by the host activity; every call made in this class passes false.
     */
    public interface OnFinishListener {
        public void onFinish(boolean playCompleted);
    }
    /**
     * seekToPosition_qian holds the last position passed to seekTime; seekToPosition is the target
     * of the seek made after a network restart.
     */
    private int seekToPosition,seekToPosition_qian;
    private int videoReco;
    private AccessThread accessThread;
    private String videoType;
    private boolean isLoadding = false;
    /**
     * Set just before a restart replays the media, and cleared by the first goneProgressBar that
     * follows.
     */
    private boolean isNetOK = false;
    private boolean isPoint = true;
    private VideoRecoAsync mVideoRecoAsync;
    private List<Datas> datas;
    private String startTime;
    private String classId;
    /**
     * Total duration from the latest seekTime call; onCompletion passes it to the ad helper.
     */
    private int totalTime;
    /**
     * Built only by VideoRecoAsync when videoReco is 1: the current media first, then the
     * recommended videos in server order.
     */
    private ArrayList<MediaBean> playList;
    private String[] access;
    private String videoFrom;

    /**
     * Recommendation choices. Tag 0 asks the host to finish. Tag 1 plays list[position] after
     * replacing the controller list and the play index, or asks the host to finish when the list
     * is null. Tag 2 opens a page picked by position, records the access path from fromPage, and
     * asks the host to finish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FullRecoBean mFullRecoBean) {
        int tagId =mFullRecoBean.getRecoTag();
        int position =mFullRecoBean.getPosition();
        String contentId = mFullRecoBean.getCircleId();
        String title = mFullRecoBean.getTitle();
        List<MediaBean> list = mFullRecoBean.getList();
        if(tagId == 0){
            if (mOnFinishListener != null) {
                isNormalQuit = false;
                mOnFinishListener.onFinish(false);
            }
        }else if(tagId == 1){
            if(list == null){
                if(mOnFinishListener != null){
                    isNormalQuit =false;
                    mOnFinishListener.onFinish(false);
                }
            }else {
                MediaBean bean = list.get(position);
                mMediaController.setPlayList(list);
                mPlayerSettings.setPlayIndex(position);
                setProgressTitle(bean);
                mVideoView.playVideoWithBean(bean);
            }
        }else if(tagId == 2){
            Intent intent = new Intent();
            BaseCommon mCommon = new BaseCommon();
            mCommon.setCircleClick(App.getContext(),contentId,title,"");
            // Positions 1 and 2 both open the circle detail page, with hasTag true and false;
            // position 3 and every position not listed open the special videos page, and position
            // 4 opens circle info.
            if(position == 1){
                toPage = CircleDetailActivity.class.getSimpleName();
                intent.setClass(getActivity(), CircleDetailActivity.class);
                intent.putExtra("contentId",contentId);
                intent.putExtra("hasTag",true);
            }else if(position == 2){
                toPage = CircleDetailActivity.class.getSimpleName();
                intent.setClass(getActivity(), CircleDetailActivity.class);
                intent.putExtra("contentId",contentId);
                intent.putExtra("hasTag",false);
            }else if(position == 3){
                toPage = SpecialVideosActivity.class.getSimpleName();
                intent.setClass(getActivity(), SpecialVideosActivity.class);
                intent.putExtra("contentId",contentId);
            }else if(position == 4){
                toPage = CircleInfoActivity.class.getSimpleName();
                intent.setClass(getActivity(),CircleInfoActivity.class);
                intent.putExtra("contentId",contentId);
            }else {
                toPage = SpecialVideosActivity.class.getSimpleName();
                intent.setClass(getActivity(), SpecialVideosActivity.class);
                intent.putExtra("contentId",contentId);
            }
            startActivity(intent);
            OrganizeStatistic.getInstance().setAccessPath("",fromPage,toPage,startTimeReport, DateUtils.getNowTime(),0);
            if (mOnFinishListener != null) {
                isNormalQuit = false;
                mOnFinishListener.onFinish(false);
            }
        }
    }

    /**
     * Called on each time update. It stores totalTime and the position, then finds the point entry
     * whose videoId equals the current media's and compares each point's time with currTime in
     * whole seconds. For example, a currTime of 15400 gives 15, which matches a point at time 15.
     * A null entry in either list stops the scan at once.
     */
    @Override
    public void seekTime(int seekPosition, int currTime,int totalTime) {
        Log.d(TAG, "huan_seek_to_cur:"+  currTime +",totalTime:"+totalTime+",seekPosition:"+seekPosition);
        this.totalTime = totalTime;
        seekToPosition_qian = seekPosition;
        //时间点播放
        if(mVideoPointLists != null ){
            MediaBean mediaBean = mPlayerSettings.getCurrMedia();
            if(mediaBean != null){
                VideoPointList mData = null;
                int size = mVideoPointLists.size();
                for(int i =0;i<size;i++){
                    VideoPointList mPointData = mVideoPointLists.get(i);
                    if(mPointData == null){
                        return;
                    }
                    String videoId = mPointData.getVideoId();
                    if(videoId != null && videoId.equals(mediaBean.videoId)){
                        mData = mPointData;
                        break;
                    }
                }
                if(mData != null && mData.getVideoPoints() != null){
                    List<VideoPointList.VideoPointsBean> pointsBeanList = mData.getVideoPoints();
                    if(pointsBeanList != null){
                        int pointsize = pointsBeanList.size();
                        boolean atPoint = false;
                        for(int j=0;j<pointsize;j++){
                            VideoPointList.VideoPointsBean bean = pointsBeanList.get(j);
                            if(bean == null){
                                return;
                            }
                            int time = bean.getTime();
                            String url = bean.getUrl();
                            String adId = bean.getAdId();
                            // Integer division, so every tick within the same second gives the
                            // same value, which is why isPoint is needed.
                            int dur = currTime/1000;
                            Log.d(TAG, "---huan_update_seek_pop:currTime:" + dur+",time:"+time+",url:"+url+",adId:"+adId);
                            // isPoint stops the ad from showing again on the following ticks of
                            // the same second. It is set back to true when no point matches.
                            // Nothing is shown while the player reports isForward().
                            if(dur == time){
                                if(isPoint && !mPlayerSettings.isForward()){
                                    Log.d(TAG, "---huan_update_seek_pop:ok ok ok ok !!!!!!");
                                    MessBody messBody = new MessBody();
                                    messBody.setChannelName("Q视界apk");
                                    messBody.setTypeId(classId);
                                    HuanAdHelper.getInstance().showADViewbyId(getActivity(), adId, url, mediaBean.videoId,messBody);
                                }
                                isPoint = false;
                                atPoint = true;
                            }
                        }
                        if(!atPoint){
                            isPoint = true;
                        }
                    }
                }
            }
        }
    }


    private String fromPage, toPage;
    private String startTimeReport;
    /**
     * Fetches recommendations for one video id. The result is applied on the main thread in
     * onPostExecute.
     */
    private class VideoRecoAsync extends AsyncTask<String, Void, DataBean> {

        /**
         * Defaults that doInBackground overwrites on every run, depending on videoReco.
         */
        int recoType = 3;
        int pageSize = 50;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected DataBean doInBackground(String... param) {
            // videoReco 1 asks for recommendation type 3 with up to 50 items; any other value asks
            // for type 1 with up to 3 items.
            if(videoReco == 1){
                recoType = 3;
                pageSize = 50;
            }else {
                recoType = 1;
                pageSize = 3;
            }
            return HuanApi.getInstance().getRecommend(param[0],3,recoType,1,pageSize);
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            Log.d(TAG, "---huan_fullVideoData:" + dataBean);
            if (dataBean != null && dataBean.getDatas() != null) {
                // A non-null datas is what lets onCompletion show recommendations when the list
                // runs out.
                datas = dataBean.getDatas();//原始数据
                // Only videoReco 1 rebuilds the play list. Otherwise the raw data is kept just for
                // the popup.
                if(videoReco == 1){
                    playList = new ArrayList<>();
                    List<VideoPointList> mVideoPointListRe = new ArrayList<>();
                    MediaBean currBean = mPlayerSettings.getCurrMedia();//当前bean
                    if(currBean != null){
                        createMedia(currBean.videoId, currBean.playUrl, currBean.imageUrl, currBean.name);
                        // Only the point entry whose video id matches the current media is kept.
                        // It becomes index 0 to match the first play list item. Without a point
                        // list there is none.
                        for(int re = 0;mVideoPointLists != null && re < mVideoPointLists.size();re++){
                            VideoPointList bean = mVideoPointLists.get(re);
                            if(currBean.videoId.equals(bean.getVideoId())){
                                mVideoPointListRe.add(bean);
                                break;
                            }
                        }
                    }
                    //遍历，封装播放器数据,VideoPointList数据
                    for(int i=0;i< datas.size();i++){
                        Datas bean = datas.get(i);
                        String videoId = bean.getId();
                        String title = bean.getTitle();
                        String pic = bean.getPic();
                        String url = bean.getUrl();
                        List<VideoPointsBean> videoPointsBeanList = bean.getVideoPoints();
                        String videoTag[] = bean.getVideoTags();
                        //封装播放器所需数据
                        createMedia(videoId, url, pic, title);
                        //封装标签bean
                        VideoPointList bean1 = new VideoPointList();
                        bean1.setVideoId(videoId);
                        bean1.setTags(videoTag);
                        List<VideoPointList.VideoPointsBean> beanList = new ArrayList<>();
                        if(videoPointsBeanList != null){
                            for (int j=0;j<videoPointsBeanList.size();j++){
                                VideoPointsBean vbean = videoPointsBeanList.get(j);
                                VideoPointList.VideoPointsBean pointsBean = new VideoPointList.VideoPointsBean();
                                pointsBean.setTime(vbean.getTime());
                                pointsBean.setAdId(vbean.getAdId());
                                pointsBean.setUrl(vbean.getUrl());
                                beanList.add(pointsBean);
                            }
                        }
                        bean1.setVideoPoints(beanList);
                        mVideoPointListRe.add(bean1);
                        //封装访问地址，access
                        String[] accessArray = bean.getAccess();
                        accessList.add(accessArray);
                    }
                    // The rebuilt point list replaces the one from the arguments, so later tag and
                    // ad lookups use the new order.
                    mVideoPointLists = mVideoPointListRe;
                    // Resets PlayerSettings to the new list with index 0, which holds the media
                    // now playing, and gives the controller the same list.
                    PlayerSettings.getInstance(App.getContext()).setPlayIndex(0).setMediaList(playList);
                    mMediaController.setPlayList(playList);
                }
            } else {
                // A failed or empty fetch clears datas, so the end of the list finishes the host
                // instead of showing recommendations.
                datas = null;
            }
        }
    }
    /**
     * Appends to playList, which must already exist; only onPostExecute creates it before calling
     * this. isBuy is set to "0" for every media added.
     */
    private void createMedia(String videoId,String url,String imageUrl,String title){
        playList.add(get(videoId, url, imageUrl, title, "0"));
    }
    /**
     * Copies the fields into a new MediaBean; url goes into playUrl.
     */
    public MediaBean get(String id, String videoId, String url, String imageUrl, String name, String isBuy) {
        MediaBean bean = new MediaBean();
        bean.id = id;
        bean.videoId = videoId;
        bean.name = name;
        bean.imageUrl = imageUrl;
        bean.playUrl = url;
        bean.isBuy = isBuy;
        return bean;
    }
    /**
     * nextInt(9000) gives 0 to 8999, so the id is a four digit number from 1000 to 9999; for
     * example, a draw of 0 gives "1000".
     */
    public MediaBean get(String videoId, String url, String imageUrl, String name, String isBuy) {
        //随机生成id
        Random r = new Random();
        int result = r.nextInt(9000) + 1000;
        String id = String.valueOf(result);
        return get(id,videoId, url, imageUrl, name, isBuy);
    }

    /**
     * Ends the first visible period. It is posted 3000 ms after a buffering end and hides the
     * controller once; onStop removes it while it is still pending.
     */
    private class FirstHandler implements Runnable {
        @Override
        public void run() {
            isFirstVisible = false;
            if(mMediaController != null){
                mMediaController.hide();
            }
        }
    }
}
