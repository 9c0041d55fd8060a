/*
 * Runs the circle detail page. LoadCircleInfoAsync fetches the circle off the main thread, then
 * fills the header, welfare, topic, atlas and like sections, builds the play list on the host
 * CircleDetailActivity and starts the EduIVideoView. Playback changes come from list clicks,
 * EventBus events and the player's completion callback. Each change reports the outgoing video
 * through setVideoEvent and pushData, resets startTime, fires the new entry's exposure URLs and
 * plays the new MediaBean. The PlayerSettings singleton holds the play index and media list. The
 * host activity holds the play list, tag lists and the selected tag index, so the host must be a
 * CircleDetailActivity. Full screen works by resizing the player containers and later restoring
 * their saved sizes when the back key is pressed.
 */
package tv.huan.unity.ui.fragment;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvirel.edu.tvplayer.PlayerSettings;
import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.lorvirel.edu.tvplayer.bean.MideaMessage;
import com.lorvirel.edu.tvplayer.utils.EPUtils;
import com.lorvirel.edu.tvplayer.utils.NetWorkSpeedUtils;
import com.lorvirel.edu.tvplayer.widget.CenterTextView;
import com.lorvirel.edu.tvplayer.widget.EduIMediaController;
import com.lorvirel.edu.tvplayer.widget.EduIVideoView;
import com.owen.tvrecyclerview.widget.TVRecyclerOnScrollListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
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
import tv.huan.unity.api.bean.response.Activity;
import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.bean.response.Image;
import tv.huan.unity.api.bean.response.Like;
import tv.huan.unity.api.bean.response.ListData;
import tv.huan.unity.api.bean.response.Program;
import tv.huan.unity.api.bean.response.Teleplay;
import tv.huan.unity.api.bean.response.Topic;
import tv.huan.unity.api.bean.response.Video;
import tv.huan.unity.api.bean.response.VideoPointsBean;
import tv.huan.unity.db.dao.DetailsHistoryDao;
import tv.huan.unity.entity.MessBody;
import tv.huan.unity.entity.PlayerMessEvent;
import tv.huan.unity.statistic.CircleDataBean;
import tv.huan.unity.statistic.OrganizeStatistic;
import tv.huan.unity.ui.activity.AtlasActivity;
import tv.huan.unity.ui.activity.CircleDetailActivity;
import tv.huan.unity.ui.activity.CircleInfoActivity;
import tv.huan.unity.ui.activity.SpecialVideosActivity;
import tv.huan.unity.ui.activity.TopicActivity;
import tv.huan.unity.ui.activity.WebViewActivity;
import tv.huan.unity.ui.adapter.CircleDetailsAtlasAdapter;
import tv.huan.unity.ui.adapter.CircleDetailsInfoAdapter;
import tv.huan.unity.ui.adapter.CircleDetailsLikeAdapter;
import tv.huan.unity.ui.adapter.CircleDetailsNoTagAdapter;
import tv.huan.unity.ui.adapter.CircleDetailsTagListAdapter;
import tv.huan.unity.ui.common.BaseCommon;
import tv.huan.unity.ui.common.Common;
import tv.huan.unity.ui.view.DetailsScrollView;
import tv.huan.unity.ui.view.MyToast;
import tv.huan.unity.ui.view.ScrollForeverTextView;
import tv.huan.unity.util.AccessThread;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.DetailsTagMessageEvent;
import tv.huan.unity.util.Log;
import tv.huan.unity.util.MobClickAgentWrapper;
import tv.huan.unity.util.TagListMessageEvent;

/**
 * The player listener routes the video view's prepare, error, info, completion and seek-time
 * callbacks here. The focus, click and key interfaces serve the follow button, the player frame
 * and the reload text that initView registers.
 */
public class CircleDetailsFragment extends Fragment implements EduIVideoView.OnEduMediaListener, View.OnFocusChangeListener,View.OnClickListener,View.OnKeyListener {
    private static final String TAG = "CircleDetailsFragment";
    private static final String KEY_CONTROLLER_ENABLED = "key_controller_enabled";
    /**
     * The message mHandler receives to set isToPlaying back to true. The no-tag list's
     * onItemSelected sends it with a 5000 ms delay.
     */
    private static final int MSG_TIMT_TO_PLAYING = 0;
    // 列表选中后5秒内为false，此时播放完成不重新定位无标签列表
    private boolean isToPlaying = true;
    // 控制器是否可以用
    private boolean mEnabled = true;
    // 当前播放标签
    private int fraTag = 0;
    /**
     * Picks the layout. True shows the tag column, with one CircleDetailsTagFragment per video
     * group. False shows the single vertical no-tag list. onAttach reads it from the arguments,
     * with true as the default.
     */
    private boolean hasTag = true;
    //无标签视频当前播放序号
    private int preNoTagIndex=0;
    //有标签播放列表位置
    private int tagListIndex=0;
    /**
     * Index in the no-tag list of the item whose id equals relationId. onPostExecute sets it, and
     * a non-zero value makes the page jump there once playback has started.
     */
    private int noTagVideoPisition=0;
    //视频播放关接口
    private List<ListData> videoPointList= new ArrayList<>();

    // 显示加载时的网速
    private Handler mHnadler = new Handler() {
        public void handleMessage(Message msg) {
            {
                switch(msg.what){
                    case 100:
                        mStartTipsNetSpeed.setText(msg.obj.toString());
                        break;
                }
                super.handleMessage(msg);
            }
        };
    };
    /**
     * True from setProgressTitle until goneProgressBar. While it is set, setFullScreen does not
     * show the controller and onKey ignores seek, enter and down keys in full screen.
     */
    private boolean isLoadding=false;
    // 延时消息到达后恢复isToPlaying
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_TIMT_TO_PLAYING:
                    isToPlaying = true;
                    break;
                default:
                    break;
            }
        };
    };
    private PlayerSettings mPlayerSettings;
    private EduIVideoView mVideoView;
    private EduIMediaController mMediaController;
    private OnFinishListener mOnFinishListener;
    private ViewGroup mLoadingView;

    private TextView mNetSp;
    private CircleDetailsProgramFragment tagPpliveFragment;
    private Dialog mErrorDialog;
    private Dialog mNoPermissionDialog;
    /**
     * Holds the circle-level access thread so that onPostExecute starts no new one while the
     * previous one is still alive.
     */
    private AccessThread accessThread;
    private TextView reLoadding;
    private TextView errorNodata;
    private RelativeLayout nodataView;
    private String[] circleTags;
    private String circleStyle;
    /**
     * The tag row last reported by onItemSelected. onLoadFocus compares it with
     * parentActivity.detailsTagFragment to decide whether the playing tag needs its tint.
     */
    private int tagItemPosition;
    private String circleTypeId;
    /**
     * 0 means not joined and any other value means joined. onClick flips it before
     * LoadAttentionAsync reads it on the background thread, so the request follows the value shown
     * on screen.
     */
    private int isAttention;
    private String title;
    private String poster;
    /**
     * The circle type from the server. pushData turns 0 to 3 into a source label, and any other
     * value leaves the source null.
     */
    private int type;
    /**
     * The circle's content type, passed as the "tag" argument when the program fragment is first
     * created.
     */
    private int contentType;
    private String contentId;
    private String relationId;

    /**
     * Builds a MediaBean with a random id from 1000 to 9999: nextInt(9000) gives 0 to 8999, and
     * adding 1000 shifts the range. Two calls can return the same id. setTagIsVisible passes the
     * ListData id as videoId, so that id, not the random one, identifies the video in statistics.
     */
    public static MediaBean getList(String videoId, String url, String imageUrl, String name,String isBuy) {
        String id = String.valueOf(new Random().nextInt(9000) + 1000);
        return get(id, videoId, url, imageUrl, name,isBuy);
    }

    /**
     * Copies each argument into the matching MediaBean field. isBuy stays a string, and
     * setTagIsVisible passes "0".
     */
    public static MediaBean get(String id, String videoId, String url, String imageUrl, String name, String isBuy) {
        MediaBean bean = new MediaBean();
        bean.id = id;
        bean.videoId = videoId;
        bean.name = name;
        bean.imageUrl = imageUrl;
        bean.playUrl = url;
        bean.isBuy = isBuy;
        return bean;
    }

    // 默认启用控制器
    public static CircleDetailsFragment create(Context context,boolean hasTag,String contentId,String relationId,String poster) {
        // Delegates with the controller enabled.
        return create(context, true, hasTag,contentId,relationId,poster);
    }

    // 初始化
    public static CircleDetailsFragment create(Context context, boolean isControllerEnabled, boolean hasTag,String contentId,String relationId,String poster) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_CONTROLLER_ENABLED, isControllerEnabled);
        bundle.putBoolean("hasTag",hasTag);
        bundle.putString("contentId",contentId);
        bundle.putString("relationId",relationId);
        bundle.putString("poster",poster);
        return (CircleDetailsFragment) Fragment.instantiate(context, CircleDetailsFragment.class.getName(), bundle);
    }


    /**
     * Casts the host to CircleDetailActivity without checking, so any other host throws here. The
     * host's playList and tagProgramList are cleared and a new playList is assigned, so entries
     * from an earlier circle never mix with this one's. fromPage is the class's simple name, used
     * as the source page in access-path statistics.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fromPage=getClass().getSimpleName();
        if (getActivity() instanceof OnFinishListener) {
            mOnFinishListener = (OnFinishListener) getActivity();
        }
        parentActivity = (CircleDetailActivity) getActivity();
        if(parentActivity.playList!=null){
            parentActivity.playList.clear();
        }
        if(parentActivity.tagProgramList!=null){
            parentActivity.tagProgramList.clear();
        }
        parentActivity.playList=new ArrayList<>();
        Bundle bundle=getArguments();
        if(bundle!=null){
            // The saved-state value read in onViewCreated can override this argument value for
            // mEnabled.
            mEnabled = bundle.getBoolean(KEY_CONTROLLER_ENABLED, true);
            contentId=bundle.getString("contentId");
            relationId=bundle.getString("relationId");
            hasTag=bundle.getBoolean("hasTag",true);
            poster=bundle.getString("poster");
        }

        Log.d(TAG,"--huan_details_circle--onAttach:"+parentActivity.playList);
    }

    /**
     * Reports the current video's watched duration and play record before pausing, so a paused
     * page still counts its time. Unregistering EventBus drops events until onResume. The play
     * index is kept in tagListIndex so onResume can put it back into PlayerSettings.
     */
    @Override
    public void onPause() {
        super.onPause();
        setVideoEvent();
        pushData();
        if(mErrorDialog != null && mErrorDialog.isShowing()){
            mErrorDialog.cancel();
        }
        if(mNoPermissionDialog != null && mNoPermissionDialog.isShowing()){
            mNoPermissionDialog.cancel();
        }

        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        EventBus.getDefault().unregister(this);
        tagListIndex=mPlayerSettings.getPlayIndex();
        MobclickAgent.onPageEnd("CircleDetailsFragment");
        Log.d(TAG,"--huan_details_circle--playlist:"+parentActivity.playList);
        Log.d(TAG,"--huan_details_circle--setting:"+mPlayerSettings);
    }

    /**
     * onPause unregistered EventBus, so registration is repeated here, guarded by isRegistered. A
     * null load task means onStop cancelled it, so the circle is fetched again. On the first
     * resume, onViewCreated has already created the task and no second load starts.
     */
    @Override
    public void onResume() {
        super.onResume();
        startTimeReport=DateUtils.getNowTime();
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        if(mLoadCircleInfoAsync == null){
            mLoadCircleInfoAsync=new LoadCircleInfoAsync();
            mLoadCircleInfoAsync.execute(contentId);
        }
        if(mVideoView != null && mVideoView.isInPlaybackState()){
            mVideoView.start();
        }
        // Puts the host's play list and the index saved in onPause back into the settings, because
        // the singleton may have been changed by another page in the meantime.
        if(mPlayerSettings!=null){
            mPlayerSettings.setMediaList(parentActivity.playList);
            mPlayerSettings.setPlayIndex(tagListIndex);
            mMediaController.setPlayList(mPlayerSettings.getMediaList());
        }
        // With no videos to play but a player still in playback state, pausing and playing a null
        // bean clears the view so it shows nothing stale.
        if((parentActivity.playList == null||parentActivity.playList.size()==0)&& (mVideoView != null&&mVideoView.isInPlaybackState())){
            mVideoView.pause();
            mVideoView.playVideoWithBean(null);
        }
        MobclickAgent.onPageStart("CircleDetailsFragment"); //统计页面
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_circle_details, container, false);
    }

    /**
     * The settings must be fetched before initView, because initVideoView hands the settings'
     * media list to the controller. initIntent reads the starting tag before the load task runs.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mPlayerSettings=PlayerSettings.getInstance(getContext());
        if (savedInstanceState != null) {
            mEnabled = savedInstanceState.getBoolean(KEY_CONTROLLER_ENABLED, true);
            if(mPlayerSettings!=null){
                mPlayerSettings.restoreState(savedInstanceState);
            }
        }
        initView(view);
        initIntent();

        mLoadCircleInfoAsync=new LoadCircleInfoAsync();
        mLoadCircleInfoAsync.execute(contentId);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Implemented by the host activity. onFinish(false) is called when completion finds no media
     * to play next, and from the error dialog's button.
     */
    public interface OnFinishListener {

        void onFinish(boolean isError);
    }



    /**
     * Cancelling the loads keeps their onPostExecute from touching views after stop. Fields are
     * nulled so a later reload creates a new task; onResume starts a cancelled circle load again.
     */
    @Override
    public void onStop() {
        if(mErrorDialog != null && mErrorDialog.isShowing()){
            mErrorDialog.cancel();
        }
        if(mNoPermissionDialog != null && mNoPermissionDialog.isShowing()){
            mNoPermissionDialog.cancel();
        }

        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        if (null != mLoadCircleInfoAsync && AsyncTask.Status.FINISHED != mLoadCircleInfoAsync.getStatus()) {
            mLoadCircleInfoAsync.cancel(true);
            mLoadCircleInfoAsync = null;
        }
        if (null != mLoadAttentionAsync && AsyncTask.Status.FINISHED != mLoadAttentionAsync.getStatus()) {
            mLoadAttentionAsync.cancel(true);
            mLoadAttentionAsync = null;
        }
        super.onStop();
    }

    /**
     * Releases the controller first. The video view is released only when the settings select the
     * Android player. Clearing mHandler stops a pending seek, network retry or isToPlaying reset
     * from running against released views.
     */
    @Override
    public void onDestroy() {
        if (mMediaController != null) {
            mMediaController.setIsFull(false);
            mMediaController.release();
            mMediaController = null;
        }

        if (mVideoView != null && mPlayerSettings.isAndroidPlayer()) {
            mVideoView.releaseBack();
            mVideoView = null;
        }
        mErrorDialog = null;
        mNoPermissionDialog = null;
        mOnFinishListener = null;
        mHandler.removeCallbacksAndMessages(null);
        //解绑
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * position is a flat index into parentActivity.playList, across all tags. Choosing the video
     * already playing enters full screen. Any other position reports the outgoing video, restarts
     * startTime, fires the new entry's exposures and plays it. For example, with index 2 playing
     * and position 5 posted, statistics for entry 2 are sent and entry 5 starts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DetailsTagMessageEvent messageEvent){
        mPlayerSettings.getCurrMedia();
        int position=messageEvent.getPosition();
        int index = mPlayerSettings.getPlayIndex();
        Log.d(TAG, "---HUAN-DETAILS-setFullScreen-CLICK-position:" + position+" index:"+index);
        setTagRecycleColor(parentActivity.detailsTagFragment);
        if(position==index){
            detailsPlayerLinear.requestFocus();
            Log.d(TAG, "---HUAN-DETAILS-setFullScreen-CLICK--");
            setFullScreen();
        }else{
            // Clearing these stops a pending network retry from seeking the new video to the old
            // video's saved position in goneProgressBar.
            seekToPosition_qian=0;
            isNetOK=false;
            setVideoEvent();
            pushData();
            startTime= DateUtils.getNowTime();
            mPlayerSettings.setPlayIndex(position);
            //视频进入播放关接口
            setExposuresAccess(position);
            setProgressTitle(parentActivity.playList.get(position));
            mVideoView.playVideoWithBean(parentActivity.playList.get(position));
        }
    }

    /**
     * Forwards a pause or resume request to the controller only in full screen. Outside full
     * screen the event is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlayerMessEvent messageEvent){
        Log.d(TAG,"---huan_event_message_player------");
        if(messageEvent!=null){
            boolean isPause=messageEvent.isPause();
            Log.d(TAG,"---huan_event_message_player--isPause:"+isPause);
            if(mMediaController!=null&&isFullVideo){
                mMediaController.startAndPause(isPause);
            }
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the controller flag and the settings state so onViewCreated can restore both from
        // the saved bundle.
        outState.putBoolean(KEY_CONTROLLER_ENABLED, mEnabled);
        if(mPlayerSettings!=null){
            mPlayerSettings.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    private FrameLayout detailsPlayerLinear;
    private RelativeLayout detailsPlayerReal;
    private LinearLayout detailScollLnear;
    private ImageView mCorverView;
    private LinearLayout detailsPlaySeekTitle;
    private SeekBar detailsPlaySeek;
    private RelativeLayout detailsFollow;
    private TextView detailsFollowTag;
    private ImageView detailsFollowHeart;
    private TextView detailsTitle;
    private ImageView detailsbgPic;
    private RelativeLayout detailsTopLinear;
    private LinearLayout detailsVideoTips;
    private LinearLayout detailsWelfareLinear;
    private ImageView pb_horizontal;
    private AnimationDrawable animationDrawable;
    private LinearLayout mStartTips;
    private CircleDetailsAtlasAdapter mCircleDetailsAtlasAdapter;
    private CircleDetailsLikeAdapter mCircleDetailsLikeAdapter;
    private CircleDetailsInfoAdapter mCircleDetailsInfoAdapter;
    private CircleDetailsTagListAdapter mCircleDetailsTagAdapter;
    private CircleDetailsNoTagAdapter mCircleDetailsNoTagAdapter;
    private TextView mStartTipsNetSpeed;
    private CenterTextView mStartTipsTitle;
    private LinearLayout detailsAtlasLinear;
    private RelativeLayout loaddingTips;
    private LinearLayout loaddingView;
    private RelativeLayout circleDetailsPlayerReal;
    private LinearLayout detailsInfoLinear;
    private LinearLayout detailsLikeLinear;
    ScrollForeverTextView detailsLikeName;
    private LinearLayout detailsListVideosNotag;
    private TvRecyclerView detailsNoTagRecycleView;
    private TvRecyclerView detailsAtlasRecycleView;
    private TvRecyclerView detailsLikeRecycleView;
    private TvRecyclerView detailsInfoRecycleView;
    private TvRecyclerView detailsTagRecycleView;
    private LinearLayout detailsTypeLinear;
    private RelativeLayout detailsListVideosHastag;
    private FrameLayout detailsVideoList;
    private View lastView;
    /**
     * The tag text view that was last given a highlight colour. Each handler that colours a new
     * row first sets this one back to white, so only one tag is highlighted.
     */
    private TextView lastTagView;
    /**
     * One cached fragment per video group. onPostExecute sizes it to listTag.size() before the
     * teleplay and program labels are appended, so those two tags are routed elsewhere before any
     * lookup here.
     */
    private CircleDetailsTagFragment[] tagFragment;
    private CircleDetailsProgramFragment tagFragmentLive;
    private CircleDetailActivity parentActivity;
    private String fromPage;
    private String toPage;
    private DetailsScrollView detailsScrollview;
    private List<Image> imageList;
    private List<Like> likeList;
    private List<Topic> topicList;
    /**
     * The last seek position given by seekTime. onError copies it into seekToPosition for a
     * network retry. Every switch to another video sets it back to 0.
     */
    private int seekToPosition_qian;
    private CircleDetailsTeleplayFragment mCircleDetailsTeleplayFragment;
    private String contentWikiId;
    private int mPosition;


    // 初始化各个界面
    private void initView(View view) {
        initTitleView(view);
        initTagView(view);
        initVideoView(view);
        initWelfareView(view);
        initAtlasView(view);
        initLikeView(view);
        initInfoView(view);
    }


    private void initTitleView(View view) {
        loaddingTips = (RelativeLayout) view.findViewById(R.id.loadding_tips);
        loaddingView = (LinearLayout)view. findViewById(R.id.loadding_view);
        nodataView = (RelativeLayout) view.findViewById(R.id.nodata);
        errorNodata = (TextView) view.findViewById(R.id.error_nodata);
        reLoadding = (TextView) view.findViewById(R.id.re_loadding);
        reLoadding.setOnClickListener(this);
        detailsScrollview = (DetailsScrollView) view.findViewById(R.id.details_scrollview_layout);
        detailsTopLinear = (RelativeLayout) view.findViewById(R.id.circle_details_top_linear);
        detailsFollow = (RelativeLayout) view.findViewById(R.id.circle_details_follow);
        detailsFollowTag = (TextView) view.findViewById(R.id.circle_details_follow_tag);
        detailsFollowHeart = (ImageView) view.findViewById(R.id.circle_details_follow_heart);
        detailsTitle = (TextView) view.findViewById(R.id.circle_details_protitle);
        detailsbgPic = (ImageView) view.findViewById(R.id.circle_details_bg_pic);
        detailsFollow.setOnFocusChangeListener(this);
        detailsFollow.setOnClickListener(this);
    }


    /**
     * Ties the controller to the activity window and the current media list, then gives it to the
     * video view, which drives it during playback.
     */
    private void initVideoView(View view) {
        detailScollLnear = (LinearLayout) view.findViewById(R.id.details_scoll_linear);
        detailsPlayerReal = (RelativeLayout)view. findViewById(R.id.details_palyer_rela);
        detailsPlayerLinear = (FrameLayout) view.findViewById(R.id.details_palyer_linear);
        circleDetailsPlayerReal = (RelativeLayout) view.findViewById(R.id.circle_details_palyer_real);
        detailsPlayerLinear.setOnClickListener(this);
        detailsPlayerLinear.setOnFocusChangeListener(this);
        detailsPlayerLinear.setOnKeyListener(this);
        detailsPlaySeekTitle = (LinearLayout) view.findViewById(R.id.circle_details_seekandtitle);
        detailsPlaySeek = (SeekBar) view.findViewById(R.id.circle_details_seek);
        detailsVideoTips = (LinearLayout) view.findViewById(R.id.circle_details_videotips);
        detailsVideoTips.setVisibility(View.GONE);
        mStartTips = (LinearLayout) view.findViewById(R.id.edu_tvplayer_start_tips);
        mStartTipsTitle = (CenterTextView) view.findViewById(R.id.edu_tvplayer_start_tips_title);

        pb_horizontal = (ImageView) view.findViewById(R.id.pb_horizontal);
        mStartTipsNetSpeed = (TextView) view.findViewById(R.id.tv_player_tips_networkspeed);
        pb_horizontal.setImageResource(R.drawable.custom_progressbar_bg);
        // The cast requires custom_progressbar_bg to inflate to an AnimationDrawable.
        // setProgressTitle starts this animation and goneProgressBar stops it.
        animationDrawable = (AnimationDrawable) pb_horizontal.getDrawable();
        mCorverView = (ImageView) view.findViewById(R.id.edu_tvplayer_cover);
        mCorverView.setVisibility(View.VISIBLE);


        mLoadingView = (ViewGroup) view.findViewById(R.id.edu_tvplayer_loading);
        mNetSp = (TextView) view.findViewById(R.id.edu_tvplayer_netsp);
        mMediaController = (EduIMediaController) view.findViewById(R.id.edu_tvplayer_controller);
        mMediaController.setWindow(getActivity().getWindow());
        mMediaController.setPlayList(mPlayerSettings.getMediaList());
        mMediaController.setEnabled(mEnabled);
        mMediaController.setIsFull(false);

        mVideoView = (EduIVideoView) view.findViewById(R.id.video_view);
        mVideoView.setEduMediaController(mMediaController);

    }

    /**
     * Shows the start tips for the next video. It marks loading, resets the seek bar, hides the
     * seek and title row, shows the name and records a play start. It then starts the speed
     * display and the animation. With a null bean the tips show with an empty title and no play
     * start is recorded. goneProgressBar undoes all of this.
     */
    private void setProgressTitle(MediaBean bean){
        isLoadding=true;
        if(mMediaController!=null){
            mMediaController.hidePlayList();
        }
        mStartTips.setVisibility(View.VISIBLE);
        // 重置seekbar进度
        detailsPlaySeek.setProgress(0);
        detailsPlaySeekTitle.setVisibility(View.GONE);
        mStartTipsTitle.setText("");
        if (bean != null) {
            mStartTipsTitle.setText(bean.name);
            Common common=new BaseCommon();
            common.setPlayStart(App.getContext(),bean.videoId,bean.name,DateUtils.getNowTime());
        }

        // Created once and reused, so repeated switches share one speed reporter that posts to
        // mHnadler.
        if(mNetWorkSpeedUtils==null){
            mNetWorkSpeedUtils=new NetWorkSpeedUtils(getActivity(),mHnadler);
        }
        mNetWorkSpeedUtils.startShowNetSpeed();
        animationDrawable.start();
    }
    /**
     * Runs when buffering ends. If a network retry set isNetOK, it waits 100 ms and then seeks to
     * seekToPosition, which onError saved, and clears both. The seek and title row comes back only
     * outside full screen, because full screen hides it.
     */
    private void goneProgressBar(){
        isLoadding=false;
        if(isNetOK){
            isNetOK=false;
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    mVideoView.seekTo(seekToPosition);
                    seekToPosition=0;
                }
            }, 100);
        }
        if(!isFullVideo){
            detailsPlaySeekTitle.setVisibility(View.VISIBLE);
        }
        mStartTips.setVisibility(View.GONE);
        animationDrawable.stop();
        if(mNetWorkSpeedUtils!=null){
            mNetWorkSpeedUtils.cancleShowNetSpeed();
        }
    }

    /**
     * startTime marks the start of the watch span that pushData later reports. With the
     * non-Android player, the ijk native libraries are loaded once through a loader that catches
     * link, security and other failures, so a missing library is only logged here.
     */
    private void initPlayer() {
        startTime=DateUtils.getNowTime();
        mVideoView.setOnEduMediaListener(this);
        if (mPlayerSettings.isAndroidPlayer()) {
            mVideoView.playVideoWithBean(mPlayerSettings.getCurrMedia());
        } else {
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
            mVideoView.playVideoWithBean(mPlayerSettings.getCurrMedia());
        }
    }

    /**
     * Writes the base configuration to PlayerSettings: software decoding, no resolution-change
     * handling, player type 2, the play index and the host's play list. The mode then overrides
     * it: 0 selects type 1, 1 selects software type 2 and 2 selects hardware type 2. Every call
     * here passes 1. mPosition keeps its default 0 unless assigned, so a fresh load starts at the
     * first entry.
     */
    private void play(int mode) {

        PlayerSettings.getInstance(getActivity())
                .setUsingHardwareDecoder(false)
                .setMediaCodecHandleResolutionChange(false)
                .setPlayerType(2)
                .setPlayIndex(mPosition)
                .setMediaList(parentActivity.playList);
        switch (mode) {
            case 0:
                PlayerSettings.getInstance(App.getContext()).setPlayerType(1);
                break;
            case 1:
                PlayerSettings.getInstance(App.getContext())
                        .setUsingHardwareDecoder(false)
                        .setPlayerType(2);
                break;
            case 2:
                PlayerSettings.getInstance(App.getContext())
                        .setUsingHardwareDecoder(true)
                        .setPlayerType(2);
                break;
            default:
                break;
        }
        initPlayer();
        // If the view already holds a prepared stream, for example after a reload, it resumes at
        // once instead of waiting.
        if (mVideoView != null && mVideoView.isInPlaybackState()) {
            mVideoView.start();
        }
    }

    // 设置福利活动界面初始化
    private void initWelfareView(View view) {
        detailsWelfareLinear = (LinearLayout) view.findViewById(R.id.circle_details_welfare_linear);
    }

    // 添加活动界面
    private void addWelfareView(List<tv.huan.unity.api.bean.response.Activity> list) {
        // Clearing first keeps a reload from appending a second set of rows.
        detailsWelfareLinear.removeAllViews();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            View view = LayoutInflater.from(App.getContext()).inflate(R.layout.activity_detais_welfare, null);
            RelativeLayout linearWlf = (RelativeLayout) view.findViewById(R.id.circle_details_welf_linear);
            ImageView imageView = (ImageView) view.findViewById(R.id.circle_details_welf_img);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.weight = 1.0F;
            linearWlf.setLayoutParams(params);
            linearWlf.setBackgroundResource(R.drawable.video_list_selector);
            Activity listData = list.get(i);
            String pic = listData.getPic();
            final String url = listData.getUrl();
            Glide.with(App.getContext()).load(pic).placeholder(R.color.new_home_half_transparence)
                    .error(R.color.new_home_half_transparence).crossFade().into(imageView);
            linearWlf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!TextUtils.isEmpty(url)){
                        Intent intent=new Intent();
                        intent.putExtra("url",url);
                        intent.setClass(getActivity(),WebViewActivity.class);
                        startActivity(intent);
                        OrganizeStatistic.getInstance().setAccessPath("",fromPage, WebViewActivity.class.getSimpleName(),startTimeReport, DateUtils.getNowTime(), 0);
                    }
                }
            });
            detailsWelfareLinear.addView(linearWlf);
        }
    }

    // 设置图集界面初始化
    private void initAtlasView(View view) {
        detailsAtlasLinear = (LinearLayout) view.findViewById(R.id.circle_details_atlas_linear);
        detailsAtlasRecycleView = (TvRecyclerView) view.findViewById(R.id.circle_details_atlas_recycleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        detailsAtlasRecycleView.setLayoutManager(linearLayoutManager);
        detailsAtlasRecycleView.setSelectedItemAtCentered(true);
        detailsAtlasRecycleView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                Intent photoAlbumIntent = new Intent(getActivity(), AtlasActivity.class);
                photoAlbumIntent.putExtra("imagesList", (Serializable) imageList);
                photoAlbumIntent.putExtra("pictureIndex", position);
                startActivity(photoAlbumIntent);
                OrganizeStatistic.getInstance().setAccessPath("",fromPage, AtlasActivity.class.getSimpleName(),startTimeReport, DateUtils.getNowTime(), 0);
            }
        });
        detailsAtlasRecycleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

            }
        });
        mCircleDetailsAtlasAdapter = new CircleDetailsAtlasAdapter();
        detailsAtlasRecycleView.setAdapter(mCircleDetailsAtlasAdapter);
    }

    // 设置喜欢界面初始化
    private void initLikeView(View view) {
        detailsLikeLinear = (LinearLayout) view.findViewById(R.id.circle_details_like_linear);
        detailsLikeRecycleView = (TvRecyclerView) view.findViewById(R.id.circle_details_like_recycleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        detailsLikeRecycleView.setLayoutManager(linearLayoutManager);
        detailsLikeRecycleView.setSelectedItemAtCentered(true);
        detailsLikeRecycleView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.circlr_details_like_item_rela);
                relativeLayout.setBackgroundResource(R.drawable.select_border_unfocus);
                if (null != detailsLikeName) {
                    detailsLikeName.setFocusable(false);
                }
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.circlr_details_like_item_rela);
                relativeLayout.setBackgroundResource(R.drawable.select_border_focus);
                detailsLikeName = (ScrollForeverTextView) itemView.findViewById(R.id.circlr_details_like_item_name);
                detailsLikeName.setFocusable(true);
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            // Routes by content type. 1 and 2 both open CircleDetailActivity, with hasTag true and
            // false. 3 opens SpecialVideosActivity, and every other value opens
            // CircleInfoActivity. toPage records the destination for the access-path statistic
            // sent after startActivity.
            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                Like like=likeList.get(position);
                String contentId=like.getContentId();
                String contentTitle = like.getContentTitle();
                String pic = like.getPic();
                int contentType = like.getContentType();
                Intent intent=new Intent();
                Common common = new BaseCommon();
                common.setCircleClick(App.getContext(), contentId, contentTitle, contentType + "");
                if(contentType==1){
                    toPage=CircleDetailActivity.class.getSimpleName();
                    intent.setClass(getActivity(),CircleDetailActivity.class);
                    intent.putExtra("contentId",contentId);
                    intent.putExtra("poster",pic);
                    intent.putExtra("hasTag",true);
                } else if(contentType==2){
                    toPage=CircleDetailActivity.class.getSimpleName();
                    intent.setClass(getActivity(),CircleDetailActivity.class);
                    intent.putExtra("contentId",contentId);
                    intent.putExtra("poster",pic);
                    intent.putExtra("hasTag",false);
                }else if(contentType==3){
                    toPage=SpecialVideosActivity.class.getSimpleName();
                    intent.setClass(getActivity(),SpecialVideosActivity.class);
                    intent.putExtra("contentId",contentId);
                    intent.putExtra("poster",pic);
                }else if(contentType==4){
                    toPage=CircleInfoActivity.class.getSimpleName();
                    intent.setClass(getActivity(),CircleInfoActivity.class);
                    intent.putExtra("contentId",contentId);
                    intent.putExtra("poster",pic);
                }else {
                    toPage=CircleInfoActivity.class.getSimpleName();
                    intent.setClass(getActivity(),CircleInfoActivity.class);
                    intent.putExtra("contentId",contentId);
                    intent.putExtra("poster",pic);
                }
                startActivity(intent);
                OrganizeStatistic.getInstance().setAccessPath("",fromPage, toPage,startTimeReport, DateUtils.getNowTime(), 0);
            }
        });
        detailsLikeRecycleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

            }
        });
        mCircleDetailsLikeAdapter = new CircleDetailsLikeAdapter();
        detailsLikeRecycleView.setAdapter(mCircleDetailsLikeAdapter);
    }

    // 设置资讯界面初始化
    private void initInfoView(View view) {
        detailsInfoLinear = (LinearLayout) view.findViewById(R.id.circle_details_info_linear);
        detailsInfoRecycleView = (TvRecyclerView) view.findViewById(R.id.circle_details_info_recycleview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        detailsInfoRecycleView.setLayoutManager(gridLayoutManager);
        detailsInfoRecycleView.setSelectedItemAtCentered(true);
        detailsInfoRecycleView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                Intent topicIntent = new Intent(getActivity(), TopicActivity.class);
                topicIntent.putExtra("topicsList", (Serializable) topicList);
                topicIntent.putExtra("topicsPosition", position);
                startActivity(topicIntent);
                OrganizeStatistic.getInstance().setAccessPath("",fromPage, TopicActivity.class.getSimpleName(),startTimeReport, DateUtils.getNowTime(), 0);
            }
        });
        detailsInfoRecycleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

            }
        });
        mCircleDetailsInfoAdapter = new CircleDetailsInfoAdapter();
        detailsInfoRecycleView.setAdapter(mCircleDetailsInfoAdapter);
    }

    // 设置标签选集界面初始化
    private void initTagView(View view) {
        detailsListVideosNotag = (LinearLayout) view.findViewById(R.id.details_list_videos_notag);
        detailsNoTagRecycleView = (TvRecyclerView) view.findViewById(R.id.circle_details_notag_recycleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        detailsNoTagRecycleView.setLayoutManager(linearLayoutManager);
        detailsNoTagRecycleView.setSelectedItemAtCentered(true);
        mCircleDetailsNoTagAdapter = new CircleDetailsNoTagAdapter();
        detailsNoTagRecycleView.setAdapter(mCircleDetailsNoTagAdapter);
        detailsNoTagRecycleView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

            }

            // Each selection removes the pending reset and schedules a new one, so isToPlaying
            // stays false until 5 s after the last move. Selecting at 0 s and again at 3 s gives
            // true at 8 s. While it is false, completion does not scroll the list away from where
            // the user is browsing.
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                mHandler.removeMessages(MSG_TIMT_TO_PLAYING);
                isToPlaying = false;
                mHandler.sendEmptyMessageDelayed(MSG_TIMT_TO_PLAYING, 5000);
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            // Clicking the item that is already playing enters full screen. Any other item reports
            // the outgoing video, fires its own exposures, restarts startTime and plays through
            // setNoTagListVideo, which also moves the highlight.
            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                int index = mPlayerSettings.getPlayIndex();
                if(position==index){
                    detailsPlayerLinear.requestFocus();
                    setFullScreen();
                }else{
                    seekToPosition_qian=0;
                    isNetOK=false;
                    setVideoEvent();
                    pushData();
                    setExposuresAccess(position);
                    startTime= DateUtils.getNowTime();
                    setNoTagListVideo(position);
                }
            }
        });

        detailsNoTagRecycleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

            }
        });


        detailsListVideosHastag = (RelativeLayout) view.findViewById(R.id.details_list_videos_hastag);
        detailsVideoList = (FrameLayout) view.findViewById(R.id.video_fragment);
        detailsTypeLinear = (LinearLayout) view.findViewById(R.id.circle_details_type);
        detailsTagRecycleView = (TvRecyclerView) view.findViewById(R.id.circle_details_tag_recycleview);
        LinearLayoutManager linearLayoutManagertag = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        detailsTagRecycleView.setLayoutManager(linearLayoutManagertag);
        detailsTagRecycleView.setSelectedItemAtCentered(true);
        mCircleDetailsTagAdapter = new CircleDetailsTagListAdapter();
        detailsTagRecycleView.setAdapter(mCircleDetailsTagAdapter);
        // onItemPreSelected sets the previous tag's text back to white. The row of the tag that
        // holds the playing video keeps a translucent tint, so it stays visible while focus moves
        // away.
        detailsTagRecycleView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                if (lastTagView != null) {
                    lastTagView.setTextColor(getResources().getColor(R.color.white));
                }
                if (position == parentActivity.detailsTagFragment) {
                    itemView.setBackgroundColor(getResources().getColor(R.color.all_category_tag_per30));
                }

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                tagItemPosition = position;
                itemView.setBackgroundResource(R.drawable.detailsa_tag_border_selector);
                if (null != lastTagView) {
                    Log.d(TAG, "----huan_tag_rel_clorlastViewintem:" + lastView);
                    lastTagView.setTextColor(getResources().getColor(R.color.white));
                }
                TextView textView = (TextView) itemView.findViewById(R.id.details_video_tag_item);
                textView.setTextColor(getResources().getColor(R.color.white));
                lastTagView = textView;

                // The teleplay and program tags are matched against their resource labels and
                // shown through their own fragments. Their positions lie past the end of
                // tagFragment, so they must return before setShowFragment. Setting fraTag to the
                // position means a later setShowFragment call with that same position does
                // nothing.
                String tagName = listTag.get(position);
                if (tagName.equals(getResources().getString(R.string.details_prolist))) {
                    fraTag = position;
                    showLiveFragment();
                    return;
                }
                if (tagName.equals(getResources().getString(R.string.details_teleplay))) {
                    fraTag = position;
                    showTeleplayFragment();
                    return;
                }
                setShowFragment(position);
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
            }

        });

        detailsTagRecycleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, final boolean hasFocus) {
                // When the column loses focus, the chosen tag's text switches to the highlight
                // colour, so the selection stays visible while focus is elsewhere. The try block
                // keeps a getResources failure from escaping the listener.
                if (hasFocus == false) {
                    //失去焦点
                    if (null != lastTagView) {
                        try {
                            lastTagView.setTextColor(getResources().getColor(R.color.all_category_tag));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        detailsTagRecycleView.addOnScrollListener(new TVRecyclerOnScrollListener() {
            @Override
            public void onLoadFocus() {
                if (tagItemPosition != parentActivity.detailsTagFragment) {
                    View view = detailsTagRecycleView.getChildAt(parentActivity.detailsTagFragment-detailsTagRecycleView.getFirstVisiblePosition());
                    if(view!=null){
                        view.setBackgroundColor(getResources().getColor(R.color.all_category_tag_per30));
                    }

                }
            }
        });

        if(hasTag){
            detailsListVideosHastag.setVisibility(View.VISIBLE);
            detailsListVideosNotag.setVisibility(View.GONE);
        }else{
            detailsListVideosHastag.setVisibility(View.GONE);
            detailsListVideosNotag.setVisibility(View.VISIBLE);
        }


    }

    /**
     * position must be a valid index into parentActivity.playList. Both the new and the previous
     * rows are refreshed, so the adapter redraws the old highlight as well as the new one. The
     * list then scrolls to the new row and marks it activated and pre-selected, so focus returns
     * there.
     */
    private void setNoTagListVideo(int position) {
        mPlayerSettings.setPlayIndex(position);
        MediaBean mediaBean=parentActivity.playList.get(position);
        setProgressTitle(mediaBean);
        mVideoView.playVideoWithBean(mediaBean);
        mCircleDetailsNoTagAdapter.setIndex(position);
        mCircleDetailsNoTagAdapter.notifyItemChanged(position);
        mCircleDetailsNoTagAdapter.notifyItemChanged(preNoTagIndex);
        preNoTagIndex=position;
        detailsNoTagRecycleView.scrollToPosition(position);
        detailsNoTagRecycleView.setItemActivated(position);
        detailsNoTagRecycleView.setPreSelectedPosition(position);
    }

    private void initIntent() {
        // Defaults to -1 when the intent has no "tag" extra, so the first setShowFragment(0) after
        // loading differs from fraTag and shows the first tag. An extra of 0 makes that first call
        // do nothing.
        fraTag = getActivity().getIntent().getIntExtra("tag", -1);
    }

    /**
     * Takes a platform android.app.Fragment, which differs from the support Fragment this class
     * extends. That is why the tag fragments go through the activity's platform FragmentManager.
     */
    private void setArgument(android.app.Fragment fragment, int tag) {
        Bundle bundle = new Bundle();
        bundle.putInt("tag", tag);
        fragment.setArguments(bundle);
    }

    /**
     * Skips the transaction when the tag is already shown, so repeated selection events do not
     * replace the fragment again.
     */
    private void setShowFragment(int tag) {
        if (fraTag != tag) {
            fraTag = tag;
            showFragment(tag);
        }
    }

    // 标签选集界面fragment控制
    // 第一次进入传入标签id
    private void showFragment(int tag) {
        Log.d(TAG, "-----huan_fragment_tag:" + tag);
        FragmentManager mFragmentManager = getActivity().getFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        if (tagFragment[tag] == null) {
            tagFragment[tag] = new CircleDetailsTagFragment();
            setArgument(tagFragment[tag], tag);
            Log.d(TAG, "-----huan_fragment_tag传递:" + tag);
        }
        mFragmentTransaction.replace(R.id.video_fragment, tagFragment[tag]);
        mFragmentTransaction.commit();
    }

    /**
     * Created once, so the contentType argument is whatever it held at first display. Later loads
     * reuse the fragment without updating that argument.
     */
    private void showLiveFragment() {
        FragmentManager mFragmentManager = getActivity().getFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        if (tagFragmentLive == null) {
            tagFragmentLive = new CircleDetailsProgramFragment();
            setArgument(tagFragmentLive, contentType);
        }

        mFragmentTransaction.replace(R.id.video_fragment, tagFragmentLive);
        mFragmentTransaction.commit();
    }
    /**
     * Created once with contentWikiId as it stood then. Later displays reuse the same instance and
     * arguments.
     */
    private void showTeleplayFragment(){
        FragmentManager mFragmentManager = getActivity().getFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        if (mCircleDetailsTeleplayFragment == null) {
            mCircleDetailsTeleplayFragment = new CircleDetailsTeleplayFragment();
            Bundle bundle=new Bundle();
            bundle.putString("contentWikiId",contentWikiId);
            mCircleDetailsTeleplayFragment.setArguments(bundle);
        }
        mFragmentTransaction.replace(R.id.video_fragment, mCircleDetailsTeleplayFragment);
        mFragmentTransaction.commit();
    }

    /**
     * Only the follow button is handled. The background, label and heart follow both focus and
     * isAttention. On focus, if the list below has nothing to show, down navigation goes straight
     * to the player frame. For tags this means an empty tagList; without tags, an empty playList.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.circle_details_follow:
                if (hasFocus) {
                    detailsFollow.setBackgroundResource(R.mipmap.details_join_focus);
                    if (isAttention == 0) {
                        detailsFollowTag.setText(getResources().getString(R.string.join));
                        detailsFollow.setBackgroundResource(R.mipmap.details_join_focus);
                        detailsFollowHeart.setImageResource(R.mipmap.details_join_heart);
                    } else {
                        detailsFollowTag.setText(getResources().getString(R.string.have_joined));
                        detailsFollow.setBackgroundResource(R.mipmap.details_already_join_focus);
                        detailsFollowHeart.setImageResource(R.mipmap.details_already_join_heart);
                    }

                    if (hasTag) {
                        if (parentActivity.tagList == null || parentActivity.tagList.length == 0) {
                            detailsFollow.setNextFocusDownId(detailsPlayerLinear.getId());
                        }
                    }else{
                        if(parentActivity.playList==null||parentActivity.playList.size()==0){
                            detailsFollow.setNextFocusDownId(detailsPlayerLinear.getId());
                        }
                    }

                } else {
                    if (isAttention == 0) {
                        detailsFollowTag.setText(getResources().getString(R.string.join));
                        detailsFollow.setBackgroundResource(R.mipmap.details_join_unfocus);
                        detailsFollowHeart.setImageResource(R.mipmap.details_join_heart);
                    } else {
                        detailsFollowTag.setText(getResources().getString(R.string.have_joined));
                        detailsFollow.setBackgroundResource(R.mipmap.details_join_unfocus);
                        detailsFollowHeart.setImageResource(R.mipmap.details_already_join_heart);
                    }
                }
                break;
        }

    }
    private int seekToPosition;
    LoadCircleInfoAsync mLoadCircleInfoAsync;
    private LoadAttentionAsync mLoadAttentionAsync;

    /**
     * The follow click flips isAttention and its display at once, then sends the change. The
     * player frame enters full screen only when there is something to play, and otherwise shows a
     * toast. The reload text starts a new circle load.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.circle_details_follow:
                // 点击关注的点击事件
                if (isAttention == 0) {
                    detailsFollowTag.setText(getResources().getString(R.string.have_joined));
                    detailsFollowHeart.setImageResource(R.mipmap.details_already_join_heart);
                    isAttention = 1;
                } else {
                    detailsFollowTag.setText(getResources().getString(R.string.join));
                    detailsFollowHeart.setImageResource(R.mipmap.details_join_heart);
                    isAttention = 0;
                }

                // A new task on every click. Each task reads isAttention when it runs, so two
                // quick clicks send two requests.
                mLoadAttentionAsync = new LoadAttentionAsync();
                mLoadAttentionAsync.execute();
                break;
            case R.id.details_palyer_linear:
                if(!isFullVideo){
                    if(parentActivity.playList!=null&&parentActivity.playList.size()!=0){
                        setFullScreen();
                    }else{
                        MyToast.show(getActivity(), "暂无视频播放");
                    }
                }
                break;
            case R.id.re_loadding:
                mLoadCircleInfoAsync = new LoadCircleInfoAsync();
                mLoadCircleInfoAsync.execute(contentId);
                break;
            default:
                break;
        }
    }


    /**
     * Layout sizes and paddings captured by setFullScreen just before it resizes, so
     * quitFullScreen can restore the embedded layout exactly.
     */
    int detailsPlayerRealWidth;
    int detailsPlayerRealHeight;
    int detailsPlayerRealPaddingLeft;
    int detailsPlayerRealPaddingRight;
    int detailsPlayerRealPaddingTop;
    int detailsPlayerLinearWidth;
    int detailsPlayerLinearHeight;
    NetWorkSpeedUtils mNetWorkSpeedUtils;
    private boolean isFullVideo;
    /**
     * Saves the current sizes, hides the top bar and sets both player containers to the display's
     * pixel size. The controller shows for 3 s when the video is playing and not loading or
     * interrupted. It shows until hidden when the video is idle. It does not show at all while
     * loading or interrupted. getCurrMedia must be non-null here, because its videoId is read for
     * the full-screen event.
     */
    private void setFullScreen() {
        detailsPlaySeekTitle.setVisibility(View.GONE);
        detailsPlayerRealWidth = detailsPlayerReal.getWidth();
        detailsPlayerRealHeight = detailsPlayerReal.getHeight();
        detailsPlayerRealPaddingLeft = detailsPlayerReal.getPaddingLeft();
        detailsPlayerRealPaddingRight = detailsPlayerReal.getPaddingRight();
        detailsPlayerRealPaddingTop = detailsPlayerReal.getPaddingTop();
        detailsPlayerLinearWidth = detailsPlayerLinear.getWidth();
        detailsPlayerLinearHeight = detailsPlayerLinear.getHeight();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        detailsTopLinear.setVisibility(View.GONE);

        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) detailsPlayerReal.getLayoutParams();
        params1.width = width;
        params1.height = height;
        // Removing the padding lets the video fill the screen edge to edge. quitFullScreen puts
        // back left, top and right, and leaves bottom at 0.
        detailsPlayerReal.setPadding(0,0,0,0);
        detailsPlayerReal.setLayoutParams(params1);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) detailsPlayerLinear.getLayoutParams();
        params.width = width;
        params.height = height;
        detailsPlayerLinear.setLayoutParams(params);
        detailsPlayerLinear.setBackgroundResource(R.drawable.video_focus);
        if (mVideoView.isPlaying() || isLoadding || isNetInterrupt) {
            if (!isLoadding && !isNetInterrupt) {
                mMediaController.show(3000);
            }
        } else {
            if (!isLoadding && !isNetInterrupt) {
                mMediaController.show();
            }
        }
        mMediaController.setIsFull(true);
        isFullVideo=true;
        MediaBean mediaBean = mPlayerSettings.getCurrMedia();
        Log.i(TAG, "current videoid:" + mediaBean.videoId);
        new BaseCommon().setFullScreenEvent(getContext(),mediaBean.videoId);
    }

    /**
     * Does nothing unless in full screen. After restoring the saved layout, it brings the lists in
     * line with the video now playing, because completion may have moved on while the lists were
     * hidden. The no-tag list is re-highlighted and scrolled. The tag side receives a
     * TagListMessageEvent and scrolls to the playing tag.
     */
    private void quitFullScreen(){
        if(isFullVideo){
            detailsPlaySeekTitle.setVisibility(View.VISIBLE);
            detailsTopLinear.setVisibility(View.VISIBLE);
            mMediaController.hideProgress();
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) detailsPlayerReal.getLayoutParams();
            params1.width = detailsPlayerRealWidth;
            params1.height = detailsPlayerRealHeight;
            detailsPlayerReal.setPadding(detailsPlayerRealPaddingLeft,detailsPlayerRealPaddingTop,detailsPlayerRealPaddingRight,0);
            detailsPlayerReal.setLayoutParams(params1);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) detailsPlayerLinear.getLayoutParams();
            params.width = detailsPlayerLinearWidth;
            params.height = detailsPlayerLinearHeight;
            detailsPlayerLinear.setLayoutParams(params);
            detailsPlayerLinear.setBackgroundResource(R.drawable.video_list_selector);
            isFullVideo=false;
            mMediaController.setIsFull(false);
            int index= mPlayerSettings.getPlayIndex();
            setNoTagItem(index,true);
            setHasTagItem();
        }
    }
    /**
     * Handles only key-down events on the player frame. Back leaves full screen, or asks the
     * activity to go back. Left and right seek through the controller in full screen unless
     * loading or interrupted, and are consumed there. Down is consumed in full screen. Enter
     * reaches the controller when not loading, but is not consumed. Everything else falls through
     * to normal focus handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN && v == detailsPlayerLinear) {
            if((keyCode == KeyEvent.KEYCODE_BACK) && isFullVideo) {
                quitFullScreen();
                return true;
            }else if((keyCode == KeyEvent.KEYCODE_BACK) && !isFullVideo) {
                getActivity().onBackPressed();
                return true;
            } else if((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                if(isFullVideo) {
                    if(!isLoadding){
                        if(!isNetInterrupt){
                            mMediaController.keyLeftAndRight(keyCode);
                        }
                    }
                    return true;
                }

            } else if((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                if(isFullVideo&&!isLoadding) {
                    mMediaController.keyEnter();
                }
            } else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if(isFullVideo){
                    if(!isLoadding){
                        mMediaController.keyDown();
                    }
                    return true;
                }
            }
        } else {
            // Any key-up, or any key on another view, clears the forward flag. seekTime checks
            // that flag before showing a point ad, so ads are held back only while a seek key is
            // down.
            if (mPlayerSettings != null) {
                mPlayerSettings.setForwardsate(false);
            }
        }
        return false;
    }

    @Override
    public void onPrepared(EduIVideoView mp) {
        Log.d(TAG, "onPrepared...");
        mLoadingView.setVisibility(View.GONE);
        if (mMediaController != null) {
            mMediaController.hide();
        }
    }
    /**
     * Reports the controller's total and current durations, as strings and as the raw current
     * value. Tags come from the videoPointList entry at the play index, and stay null when the
     * index is outside that list.
     */
    private void setVideoEvent() {
        if (mPlayerSettings != null&&mMediaController!=null) {
            MediaBean mediaBean = mPlayerSettings.getCurrMedia();
            if (mediaBean != null) {
                int totalDuration = mMediaController.getTotalDuration();
                int currentDuration = mMediaController.getCurrentDuration();
                String vdu = totalDuration + "";
                String wdu = currentDuration + "";

                int index = mPlayerSettings.getPlayIndex();
                String[] tags = null;
                if (videoPointList != null && videoPointList.size() > 0 && videoPointList.size() > index) {
                    ListData data = videoPointList.get(index);
                    if (data != null) {
                        tags = data.getVideoTags();
                    }
                }
                Log.d(TAG, "video_umeng_ totalDuration:" + totalDuration + "," +
                        "currentDuration:" + currentDuration + "," + "name:" + mediaBean.name + "," +
                        "tags:" + Arrays.toString(tags));
                Common common = new BaseCommon();
                common.setVideoEvent(getActivity(), mediaBean.videoId, mediaBean.name, tags, vdu, wdu, currentDuration);

            }
        }
    }
    private String startTime;
    /**
     * Builds one play record from startTime to now for the current media and sends it. Because the
     * span begins at startTime, every caller must run this before resetting startTime for the next
     * video. Each switch path in this class does so. With no current media nothing is sent.
     */
    public void pushData() {
        String source = null;
        switch (type) {
            case 0:
                source = "非专题";
                break;
            case 1:
                source = "节目圈专题";
                break;
            case 2:
                source = "帖子专题";
                break;
            case 3:
                source = "视频专题";
                break;
            default:
                break;
        }
        MediaBean mediaBean = mPlayerSettings.getCurrMedia();
        if (mediaBean != null) {
            int index = mPlayerSettings.getPlayIndex();
            String[] videoTags = null;
            // The size check leaves the tags null, and skips the lookup, when the play index runs
            // past the collected ListData entries.
            if (videoPointList != null && videoPointList.size() > 0 && videoPointList.size() > index) {
                ListData listData = videoPointList.get(index);
                videoTags = listData.getVideoTags();
            }
            CircleDataBean circleDataBean = new CircleDataBean();
            circleDataBean.setVideo_name(mediaBean.name);
            circleDataBean.setVideo_id(mediaBean.videoId);
            circleDataBean.setVideo_source(source);
            circleDataBean.setVideo_type(circleStyle);
            circleDataBean.setVideo_start_time(startTime);
            circleDataBean.setVideo_end_time(DateUtils.getNowTime());
            circleDataBean.setVideo_tag(videoTags);
            circleDataBean.setCircleid(contentId);
            circleDataBean.setAttent(isAttention==0?false:true);
            circleDataBean.setCirclename(title);
            circleDataBean.setCirclestyle(circleStyle);
            circleDataBean.setCircletag(circleTags);
            OrganizeStatistic.getInstance().setVideoPlay(circleDataBean, 0);
        }
    }
    /**
     * Starts a new AccessThread for the access URLs of the entry at position, if there are any.
     * Unlike the circle-level thread, there is no alive check, so each call starts its own thread.
     */
    private void setExposuresAccess(int position){
        if(videoPointList!=null&&videoPointList.size()>0&&videoPointList.size()>position){
            String[] access = videoPointList.get(position).getAccess();
            if (access != null && access.length != 0) {
                AccessThread accessThread = new AccessThread(access);
                accessThread.start();
            }
        }
    }
    /**
     * The total length from the last seekTime call. onCompletion passes it to the ad helper to
     * decide whether an ad plays.
     */
    private int totalTime;
    /**
     * If the ad helper wants an ad, it takes over the view and controller and nothing else runs.
     * Otherwise the finished video is reported and the next one plays. When getNextMedia returns
     * null, the index is set to 0 and the current media read again, so with three entries the end
     * of entry 2 starts entry 0. onFinish(false) is reached only when even that yields no media.
     */
    @Override
    public void onCompletion(EduIVideoView mp) {
        Log.d(TAG, "onCompletion...");
        seekToPosition_qian=0;
        mLoadingView.setVisibility(View.GONE);
        if (mMediaController != null) {
            mMediaController.hidePlayList();
            // 添加中贴
            // 是否头贴
            boolean isNeedAd = HuanAdHelper.getInstance().isNeedGetAd(mPlayerSettings.isFirstIndex(),totalTime);
            if (isNeedAd) {
                // 添加中贴或尾贴
                HuanAdHelper.getInstance().adPostVideo(mVideoView, mMediaController);
                return;
            }
        }
        if(videoPointList!=null){
            pushData();
        }
        // 添加播放完成的统计
        setVideoEvent();

        MediaBean mediaBean = mPlayerSettings.getNextMedia();
        if (mediaBean == null) {
            mPlayerSettings.setPlayIndex(0);
            mediaBean = mPlayerSettings.getCurrMedia();
        }
        if (mediaBean != null) {
            startTime=DateUtils.getNowTime();
            setProgressTitle(mediaBean);
            mVideoView.playVideoWithBean(mediaBean);
            // Tells the tag fragments which URL is now playing. This class's own handler acts only
            // on tag ids 1 and 2, so it ignores this event.
            EventBus.getDefault().post(new TagListMessageEvent(0,mediaBean.playUrl));

            // isToPlaying as the flush flag keeps the no-tag list where it is if the user moved
            // through it within the last 5 s. The highlight is updated either way.
            setNoTagItem(mPlayerSettings.getPlayIndex(),isToPlaying);
            int index= mPlayerSettings.getPlayIndex();
            setExposuresAccess(index);
        } else {
            if (mOnFinishListener != null) {
                mOnFinishListener.onFinish(false);
            }
        }

    }
    /**
     * Tag id 1 brings the tag column and fragment in line with parentActivity.detailsTagFragment,
     * which the host may have changed. Tag id 2 asks for the network retry described below. Other
     * ids are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TagListMessageEvent messageEvent){
        int tagId=messageEvent.getTagId();
        if(tagId==1){
            Log.d(TAG, "---huan_tag_fra_event_detailstag:" + parentActivity.detailsTagFragment);
            setShowFragment(parentActivity.detailsTagFragment);
            setTagRecycleColor(parentActivity.detailsTagFragment);
            if(hasTag){
                detailsTagRecycleView.setPreSelectedPosition(parentActivity.detailsTagFragment);
            }
        }else if(tagId==2){
            // The retry only runs if onError flagged an interruption. After 5 s the current media
            // is replayed, and isNetOK makes goneProgressBar seek back to the saved position.
            // onDestroy drops a replay still waiting.
            if(isNetInterrupt){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isNetInterrupt=false;
                        MediaBean mediaBean=mPlayerSettings.getCurrMedia();
                        if(mediaBean!=null){
                            isNetOK=true;
                            setProgressTitle(mediaBean);
                            mVideoView.playVideoWithBean(mediaBean);
                        }
                    }
                },5000);
            }
        }

    }
    /**
     * Only for the tag layout with at least one tag group. It tells the tag fragments which URL is
     * playing and scrolls the tag column so the playing tag is in view at the start edge.
     */
    private void setHasTagItem() {
        if(hasTag){
            if(parentActivity.tagList != null&&parentActivity.tagList.length!=0){
                Log.d(TAG, "---huan_tag_fra_detailstag:" + parentActivity.detailsTagFragment);
                MediaBean mediaBean = mPlayerSettings.getCurrMedia();
                if (mediaBean != null) {
                    EventBus.getDefault().post(new TagListMessageEvent(0, mediaBean.playUrl));
                }
                detailsTagRecycleView.scrollToPosition(parentActivity.detailsTagFragment);
                detailsTagRecycleView.scrollToPositionWithOffsetStart(parentActivity.detailsTagFragment);
            }
        }

    }
    /**
     * Always moves the no-tag adapter's highlight from preNoTagIndex to index. The list is
     * repositioned only outside full screen and when isFlush is true. If the list holds focus,
     * focus moves to the player frame first. setSelection is then posted, so it runs after the
     * scroll has laid out the target row.
     */
    private void setNoTagItem(final int index, boolean isFlush) {
        if(!hasTag){
            mCircleDetailsNoTagAdapter.setIndex(index);
            mCircleDetailsNoTagAdapter.notifyItemChanged(preNoTagIndex);
            mCircleDetailsNoTagAdapter.notifyItemChanged(index);
            preNoTagIndex=index;
            if(!isFullVideo){
                if(isFlush){
                    if(detailsNoTagRecycleView.hasFocus()){
                        detailsPlayerLinear.requestFocus();
                        detailsNoTagRecycleView.scrollToPosition(index);
                        detailsNoTagRecycleView.setItemActivated(index);
                        detailsNoTagRecycleView.setPreSelectedPosition(index);
                        detailsNoTagRecycleView.post(new Runnable() {
                            @Override
                            public void run() {
                                detailsNoTagRecycleView.setSelection(index);
                            }
                        });
                    }else{
                        detailsNoTagRecycleView.scrollToPosition(index);
                        detailsNoTagRecycleView.setItemActivated(index);
                        detailsNoTagRecycleView.setPreSelectedPosition(index);
                    }

                }
            }

        }
    }

    @Override
    public void onBufferingUpdate(EduIVideoView mp, int percent) {

    }

    /**
     * A seek reuses the buffering overlay, so the loading view stays up until an info code ends
     * buffering.
     */
    @Override
    public void onSeekStart(EduIVideoView mp) {
        Log.d(TAG, "onSeekStart...");
        onBufferingStart(mp);
    }

    @Override
    public void onSeekComplete(EduIVideoView mp) {
        Log.d(TAG, "onSeekComplete...");
    }
    String errorCode;
    /**
     * Error -10000 marks the network as interrupted and keeps the last seek position, so a later
     * retry can resume there. Every error shows the loading view with 0 kb/s and records the error
     * for the current media. The method returns false, so the error is reported as not handled.
     */
    @Override
    public boolean onError(EduIVideoView mp, int what, int extra) {
        Log.d(TAG, "onError...what=" + what + ", extra=" + extra);
        errorCode = what + "";
        if (what==-10000){
            isNetInterrupt=true;
            seekToPosition=seekToPosition_qian;
        }
        mLoadingView.setVisibility(View.VISIBLE);
        mNetSp.setText(0 + "kb/s");
        Common common = new BaseCommon();
        MediaBean mediaBean = null;
        if (mPlayerSettings != null) {
            mediaBean = mPlayerSettings.getCurrMedia();
        }
        if (mediaBean != null) {
            common.setPlayError(App.getContext(), mediaBean.videoId, mediaBean.name, DateUtils.getNowTime(), errorCode);
        }
        return false;
    }

    /**
     * Codes 701 and 710 start the buffering overlay. 702, 1003 and 3 end it. The method returns
     * true for every code.
     */
    @Override
    public boolean onInfo(EduIVideoView mp, int what, int extra) {
        Log.d(TAG, "onInfo...what=" + what + ", extra=" + extra);
        switch (what) {
            case 701:
            case 710:
                onBufferingStart(mp);
                break;

            case 702:
            case 1003:
            case 3:
                onBufferingEnd(mp);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onNoPermission(EduIVideoView mp, MediaBean bean) {
        //点播鉴权失败
    }

    /**
     * The dialog is built once and cannot be cancelled with back. Its button hides the controller,
     * closes the dialog and reports the finish to the host.
     */
    private void showErrorDialog(String errorCode) {
        if (mErrorDialog == null) {
            mErrorDialog = EPUtils.createCommonDialog(getActivity(), getString(R.string.edu_tvplayer_load_media_error),
                    errorCode, getString(R.string.edu_tvplayer_ok_btn), "", new DialogInterface.OnClickListener() {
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
            mErrorDialog.setCancelable(false);
        }
        mErrorDialog.show();
    }

    /**
     * Clears the speed text, so the overlay shows no stale rate while buffering.
     */
    private void onBufferingStart(EduIVideoView mp) {
        mLoadingView.setVisibility(View.VISIBLE);
        mNetSp.setText("");
    }

    /**
     * Ends loading. It hides the overlay and the cover, clears the start tips through
     * goneProgressBar, restarts playback if the view is not playing and hides the controller.
     */
    private void onBufferingEnd(EduIVideoView mp) {
        mLoadingView.setVisibility(View.GONE);
        mCorverView.setVisibility(View.GONE);
        goneProgressBar();
        if (!mp.isPlaying()) {
            mp.start();
        }
        if (mMediaController != null) {
            mMediaController.hide();
        }
    }
    private boolean isPoint=true;
    /**
     * Called with the player's positions in milliseconds. The seek bar is filled in thousandths:
     * currTime 30000 of totalTime 120000 gives 1000*30000/120000 = 250, capped at the bar's max.
     * Long arithmetic is needed because an int holding 1000*currTime would overflow past about
     * 2147483 ms, roughly 36 minutes. Point ads are checked only in full screen.
     */
    @Override
    public void seekTime(int seekPosition,int currTime, int totalTime) {
        this.totalTime=totalTime;
        seekToPosition_qian=seekPosition;
        Log.d(TAG, "---huan_update_seek_pop:currTime:" + currTime+",totalTime:"+totalTime);

        Log.d(TAG, "huan_video_seektime:转换后currTime=" + EPUtils.stringForTime(currTime) + ", totalTime=" + EPUtils.stringForTime(totalTime));
        if (detailsPlaySeek != null && totalTime > 0) {
            long pos = 1000L * currTime / totalTime;
            pos = Math.min(pos, detailsPlaySeek.getMax());
            detailsPlaySeek.setProgress((int) pos);
        }
        if(!isFullVideo){
            return;
        }
        int playingPosition = mPlayerSettings.getPlayIndex();
        if (videoPointList == null || videoPointList.size()==0) {
            return;
        }

        // The play index selects this video's ListData, whose points hold a time in whole seconds,
        // an ad URL and an ad id.
        ListData mData = videoPointList.get(playingPosition);
        List<VideoPointsBean> pointsBeanList = mData.getVideoPoints();
        if(pointsBeanList==null){
            return;
        }
        int size = pointsBeanList.size();
        boolean atPoint = false;
        for (int i = 0; i < size; i++) {
            VideoPointsBean bean = pointsBeanList.get(i);
            // A null point ends the scan for this callback before isPoint is reset, so the gate
            // keeps its current state.
            if(bean==null){
                return;
            }
            int time=bean.getTime();
            String url = bean.getUrl();
            String adId = bean.getAdId();
            // Whole seconds, so 12999 ms counts as second 12 and a point at 12 matches through the
            // whole second.
            int dur= currTime/1000;
            Log.d(TAG, "---huan_update_seek_pop:currTime:" + dur+",time:"+time+",url:"+url+",adId:"+adId);
            // isPoint is cleared on a match and set again only after a pass in which no point
            // matches. It is the only gate against showing the ad on every callback while dur
            // still equals the time.
            if (dur == time) {
                if(isPoint&&!mPlayerSettings.isForward()){
                    Log.d(TAG, "---huan_update_seek_pop:oktime:" + time+",url:"+url);
                    MessBody messBody = new MessBody();
                    messBody.setChannelCode(contentId);// 圈子的ID
                    messBody.setChannelName("Q视界apk");
                    messBody.setTypeId(circleTypeId);
                    HuanAdHelper.getInstance().showADViewbyId(getActivity(), adId, url, mData.getId(), messBody);
                }
                isPoint = false;
                atPoint = true;
            }
        }
        if (!atPoint) {
            isPoint = true;
        }

    }
    /**
     * Handles the controller's "popList" choice. It reports the outgoing video, restarts startTime
     * and fires the exposures for the chosen position. No playback starts in this handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MideaMessage videoEvents) {
        if (videoEvents.getName().equals("popList")) {
            seekToPosition_qian=0;
            setVideoEvent();
            pushData();
            startTime= DateUtils.getNowTime();
            int index = videoEvents.getPosition();
            setExposuresAccess(index);
            Log.i(TAG, "onMessageEvent..." + index);
        }
    }
    /**
     * The adapter is rebound and scrolled first. The colouring is posted so it runs after layout,
     * when the child for position exists. If position is off screen, getChildAt returns null and
     * no colour is applied.
     */
    private void setTagRecycleColor(final int position) {
        Log.d(TAG, "----huan_tag_rel_clor:" + position);
        mCircleDetailsTagAdapter.setList(listTag);
        mCircleDetailsTagAdapter.notifyDataSetChanged();
        detailsTagRecycleView.scrollToPosition(position);
        detailsTagRecycleView.scrollToPositionWithOffsetStart(position);
        detailsTagRecycleView.post(new Runnable() {
            @Override
            public void run() {
                View view = detailsTagRecycleView.getChildAt(position - detailsTagRecycleView.getFirstVisiblePosition());
                if (null != lastTagView) {
                    lastTagView.setTextColor(getResources().getColor(R.color.white));
                }
                if(view!=null){
                    TextView tv = (TextView) view.findViewById(R.id.details_video_tag_item);
                    tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.all_category_tag));
                    lastTagView = tv;
                    if (position == parentActivity.detailsTagFragment) {
                        view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.all_category_tag_per30));
                    } else {
                        view.setBackgroundResource(R.drawable.detailsa_tag_border_selector);
                    }
                }

            }
        });



    }

    /**
     * Tag labels in column order. The filtered video-group titles come first, then the teleplay
     * label and then the program label when present. The tag adapter receives this same list
     * through setList.
     */
    List<String> listTag = new ArrayList<>();
    /**
     * Appends one tag name and, for every item, its ListData to videoPointList and a MediaBean to
     * parentActivity.playList, in matching order. An item whose id equals relationId records three
     * values: the host's flat index through getPlayListIndex, the tag's index and the item's index
     * within that tag. onPostExecute uses them to jump to that video.
     */
    private void setTagIsVisible(String tag,List<ListData> list) {
        listTag.add(tag);
        if(list!=null){
            for (int i=0;i<list.size();i++) {
                ListData data=list.get(i);
                String id=data.getId();
                String url=data.getUrl();
                String pic=data.getPic();
                String name=data.getTitle();
                videoPointList.add(data);
                parentActivity.playList.add(CircleDetailsFragment.getList(id,url,pic,name,"0"));
                if(relationId!=null&&id.equals(relationId)){
                    relationIndex=parentActivity.getPlayListIndex(list,i);
                    relationTagId =getTagId(tag);
                    if(id.equals(relationId)){
                        parentActivity.detailsTagItem=i;
                    }

                }
            }
        }
    }
    /**
     * Returns the first tag whose name equals tag, or 0 when none does. Tag names can repeat: with
     * tags A, B, A, a relation found in the third group returns 0.
     */
    private int getTagId(String tag){
        int i=0;
        for(;i<listTag.size();i++){
            String tagName=listTag.get(i);
            if(tag.equals(tagName)){
                return i;
            }
        }
        return 0;
    }


    private String startTimeReport;
    /**
     * -1 means no item matched relationId. onPostExecute uses the relation only when the value is
     * 0 or more.
     */
    private int relationIndex=-1;
    private int relationTagId =0;

    private boolean isNetOK=false;
    private boolean isNetInterrupt=false;
    /**
     * Loads the circle for the given content id in the background, and fills the whole page from
     * the result on the main thread.
     */
    class LoadCircleInfoAsync extends AsyncTask<String, Void, DataBean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loaddingTips.setVisibility(View.VISIBLE);
            loaddingView.setVisibility(View.VISIBLE);
            nodataView.setVisibility(View.GONE);
            errorNodata.setVisibility(View.GONE);
        }

        @Override
        protected DataBean doInBackground(String... params) {
            // A null or empty id returns null without a request, and onPostExecute then shows the
            // no-data view with the reload button focused.
            if (params[0] != null && !params[0].equals("")) {
                return HuanApi.getInstance().getCircleInfo(params[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(DataBean Databean) {
            loaddingView.setVisibility(View.GONE);
            // A response without data shows the no-data message. A null response shows the reload
            // view instead.
            if (Databean != null) {
                if (Databean.getData() == null) {
                    nodataView.setVisibility(View.VISIBLE);
                    errorNodata.setVisibility(View.VISIBLE);
                } else {
                    // 去除loadding界面
                    Log.e(TAG, "Databean---" + Databean);
                    loaddingTips.setVisibility(View.GONE);
                    final Data data = Databean.getData();
                    title = data.getTitle();
                    MobClickAgentWrapper.onEvent(getContext(), "circle_click_name", title);
                    Log.d(TAG, "圈子展示百度友盟统计上报:"+title);
                    type = data.getType();
                    circleTypeId = data.getCircleClassId();
                    circleStyle = data.getCircleClassTitle();
                    circleTags = data.getTags();
                    contentWikiId=data.getContentId();
                    String pic = data.getPic();
                    int wikiIsAttention = data.getWikiIsAttention();
                    parentActivity.wikiIsAttention = wikiIsAttention;
                    Glide.with(App.getContext()).load(pic).crossFade().into(detailsbgPic);
                    detailsTitle.setText(title);

                    int type = data.getType();
                    contentType = data.getContentType();
                    isAttention = data.getIsAttention();
                    String cover = data.getCover();
                    // A non-empty cover replaces the poster from the arguments before the visit is
                    // written to the history table, so the history shows the server's cover.
                    if(!TextUtils.isEmpty(cover)){
                        poster=cover;
                    }
                    DetailsHistoryDao.getInstance(getActivity()).addHistoryToDB(contentId,title,pic,poster,1,type,relationId);
                    if (isAttention == 0) {
                        detailsFollowTag.setText(getResources().getString(R.string.join));
                        detailsFollowHeart.setImageResource(R.mipmap.details_join_heart);
                    } else {
                        detailsFollowTag.setText(getResources().getString(R.string.have_joined));
                        detailsFollowHeart.setImageResource(R.mipmap.details_already_join_heart);
                    }

                    data.getModules();

                    // Each section with no entries is hidden. The others get their adapter lists,
                    // which the click handlers also read to build their intents.
                    if (data.getActivitys() == null || data.getActivitys().size() == 0) {
                        detailsWelfareLinear.setVisibility(View.GONE);
                    } else {
                        List<Activity> activityList = data.getActivitys();
                        addWelfareView(activityList);
                    }
                    if (data.getTopics() == null || data.getTopics().size() == 0) {
                        detailsInfoLinear.setVisibility(View.GONE);
                    } else {
                        topicList = data.getTopics();
                        mCircleDetailsInfoAdapter.setList(topicList);
                        mCircleDetailsInfoAdapter.notifyDataSetChanged();
                    }
                    if (data.getImages() == null || data.getImages().size() == 0) {
                        detailsAtlasLinear.setVisibility(View.GONE);
                    } else {
                        imageList = data.getImages();
                        mCircleDetailsAtlasAdapter.setList(imageList);
                        mCircleDetailsAtlasAdapter.notifyDataSetChanged();
                    }
                    if (data.getLike() == null || data.getLike().size() == 0) {
                        detailsLikeLinear.setVisibility(View.GONE);
                    } else {
                        likeList = data.getLike();
                        mCircleDetailsLikeAdapter.setList(likeList);
                        mCircleDetailsLikeAdapter.notifyDataSetChanged();
                    }

                    // Only groups with at least one item are kept, so tag positions, tagList slots
                    // and play list offsets all count the filtered groups.
                    List<Video> videoListBefor = data.getVideos();
                    List<Video> videoList=new ArrayList<>();
                    int videosize=videoListBefor == null ? 0 : videoListBefor.size();
                    for(int index=0;index<videosize;index++){
                        Video video=videoListBefor.get(index);
                        List<ListData> list = video.getList();
                        if(list!=null&&list.size()>0){
                            videoList.add(video);
                        }
                    }
                    // With no video groups, or none with items, an empty list is installed and
                    // the player is started and then cleared, so the page shows no video.
                    if (videoList.size() == 0) {
                        parentActivity.playList = new ArrayList<>();
                        play(1);
                        mVideoView.pause();
                        mVideoView.playVideoWithBean(null);
                        detailsPlayerLinear.requestFocus();
                    } else {
                        // Resets the selected tag and item, stores each group's items on the host
                        // and adds them through setTagIsVisible. tagFragment is sized here from
                        // the video-group tags alone, before any teleplay or program tag is
                        // appended.
                        if(hasTag){
                            int size = videoList.size();
                            parentActivity.tagList = new ArrayList[size];
                            parentActivity.detailsTagFragment=0;
                            parentActivity.detailsTagItem=0;
                            for (int index = 0; index < size; index++) {
                                Video video = videoList.get(index);
                                String tagTitle = video.getTitle();
                                List<ListData> list = video.getList();
                                parentActivity.tagList[index] = list;
                                setTagIsVisible(tagTitle,parentActivity.tagList[index]);
                            }
                            mCircleDetailsTagAdapter.setList(listTag);
                            mCircleDetailsTagAdapter.notifyDataSetChanged();
                            //设置标签选集对应的fragment
                            tagFragment = new CircleDetailsTagFragment[listTag.size()];
                            setShowFragment(0);
                        }else{
                            // Without tags only the first group is used, and any later groups are
                            // left out of the play list. The list is then searched for relationId
                            // to find where playback should jump.
                            Video video = videoList.get(0);
                            List<ListData> list = video.getList();
                            setTagIsVisible("",list);
                            mCircleDetailsNoTagAdapter.setList(list);
                            mCircleDetailsNoTagAdapter.setIndex(0);
                            mCircleDetailsNoTagAdapter.notifyDataSetChanged();
                            preNoTagIndex=0;
                            int size = list.size();
                            Log.d(TAG, "---HUAN_NOTAG_relationId:"+relationId);
                            if(relationId!=null){
                                for(int index=0;index<size;index++){
                                    ListData listData=list.get(index);
                                    String id=listData.getId();
                                    Log.d(TAG, "---HUAN_NOTAG_Id:"+id);
                                    if(relationId.equals(id)){
                                        noTagVideoPisition=index;
                                        Log.d(TAG, "---HUAN_NOTAG_INDEX:"+noTagVideoPisition);
                                        break;
                                    }
                                }
                            }
                        }
                        // Starts playback from the play list just built, then shows the start tips
                        // and hands the same list to the controller's playlist.
                        play(1);
                        setProgressTitle(mPlayerSettings.getCurrMedia());
                        mMediaController.setPlayList(mPlayerSettings.getMediaList());
                        detailsPlayerLinear.requestFocus();

                        // A relation at index 0 of tag 0 needs nothing more, because playback
                        // already starts there. Otherwise, posting DetailsTagMessageEvent makes
                        // onEvent above play that flat index once the fragment is registered, and
                        // the tag column switches to the relation's tag. Example: a match at flat
                        // index 7 in tag 1 plays entry 7 and shows tag 1.
                        if(hasTag){
                            if(relationIndex>=0){
                                if(relationIndex!=0||relationTagId !=0){
                                    EventBus.getDefault().post(new DetailsTagMessageEvent(relationIndex));
                                    parentActivity.detailsTagFragment=relationTagId;
                                    setShowFragment(relationTagId);
                                }
                            }
                        }else{
                            if(noTagVideoPisition!=0){
                                setNoTagListVideo(noTagVideoPisition);
                            }

                        }

                    }
                    // 没有活动、推荐、话题、图集时去掉内边距
                    if (data.getActivitys() == null && data.getTopics() == null && data.getImages() == null && data.getLike() == null) {
                        detailScollLnear.setPadding(0, 0, 0, 0);
                    }

                    // The teleplay tag goes after the video-group tags. When it is the only tag,
                    // it is selected at once so its fragment appears without a key press.
                    if(data.getTeleplay()!=null){
                        if(hasTag){
                            Teleplay teleplay=data.getTeleplay();
                            parentActivity.tagTeleplay=teleplay;
                            listTag.add(getResources().getString(R.string.details_teleplay));
                            mCircleDetailsTagAdapter.setList(listTag);
                            mCircleDetailsTagAdapter.notifyDataSetChanged();
                            if(listTag.size()==1){
                                detailsTagRecycleView.setSelection(0);
                            }

                        }
                    }

                    // 有节目单时加入节目单标签
                    if(data.getPrograms()!=null && data.getPrograms().size()!=0){
                        if(hasTag){
                            if(data.getPrograms()!=null&&data.getPrograms().size()>0){
                                List<Program> programList=data.getPrograms();
                                parentActivity.tagProgramList=programList;
                                listTag.add(getResources().getString(R.string.details_prolist));
                                mCircleDetailsTagAdapter.setList(listTag);
                                mCircleDetailsTagAdapter.notifyDataSetChanged();
                                if(listTag.size()==1){
                                    detailsTagRecycleView.setSelection(0);
                                }
                            }
                        }
                    }


                    // 选中某一节目 刷新标签选集
                    if(hasTag){
                        int size=listTag.size();
                        if (size > 0) {
                            if (parentActivity.playList != null && parentActivity.playList.size() != 0) {
                                setTagRecycleColor(parentActivity.detailsTagFragment);
                                detailsTagRecycleView.setPreSelectedPosition(parentActivity.detailsTagFragment);
                            }
                        } else {
                            detailsPlayerLinear.requestFocus();
                        }
                    }

                    // The circle's own access URLs are sent once per load, by a thread that starts
                    // only if the previous one has finished. If that thread is still alive, the
                    // method returns here, and the exposure for entry 0 below is not sent on this
                    // load.
                    String[] access = data.getAccess();
                    if (access != null && access.length != 0) {
                        if (null == accessThread || !accessThread.isAlive()) {
                            accessThread = new AccessThread(access);
                            accessThread.start();
                        } else {
                            return;
                        }
                    }
                    // Fires the exposures for the first play list entry, the one play(1) started.
                    setExposuresAccess(0);
                }
            } else {
                nodataView.setVisibility(View.VISIBLE);
                reLoadding.requestFocus();
            }
        }
    }
    /**
     * Sends the follow change for the current circle. isAttention was already flipped by onClick:
     * 1 records the follow event and sets attention, any other value cancels it.
     */
    class LoadAttentionAsync extends AsyncTask<String, Void, DataBean> {
        @Override
        protected DataBean doInBackground(String... params) {
            if (isAttention == 1) {
                Common common = new BaseCommon();
                common.setAttent(App.getContext(), contentId, title, circleStyle);
                return HuanApi.getInstance().setAttentionByUser(1, contentId);
            } else {
                return HuanApi.getInstance().cancelAttentionByUser(1, contentId);
            }
        }

        @Override
        protected void onPostExecute(DataBean Databean) {
            // The result is only checked for an error code. Nothing on screen changes, so a failed
            // request leaves the label showing the new state.
            if (Databean != null) {
                if(Databean.getError()!=null){
                    tv.huan.unity.api.bean.response.Error error=Databean.getError();
                    error.getCode();
                }
            }
        }
    }
}
