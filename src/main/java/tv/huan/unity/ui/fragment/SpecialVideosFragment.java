/*
 * Loads one circle's video album from the server by id, then plays its items one after another in
 * an embedded video view, with a TV-style list and a detail panel beside it. onAttach reads the
 * creation arguments and onViewCreated binds the views before starting LoadVideosAsync, whose
 * result fills datasList and the shared playList, passes playList to PlayerSettings through
 * play(MAIN_PLAY) and moves to the item named by relationId. Clicking a list row, the end of a
 * video, or a pick from the controller's pop-up list first sends the old video's statistics
 * (setVideoEvent, pushData) and then switches the play index, the detail panel and the loading
 * tips. Full screen resizes the video views to the display and the back key restores the saved
 * sizes, while like and follow run through their own AsyncTasks. EventBus is registered in
 * onResume and unregistered in onStop, so network, pop-list and pause events only arrive in
 * between.
 */
package tv.huan.unity.ui.fragment;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.owen.tvrecyclerview.widget.TvRecyclerView;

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
import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.bean.response.ListData;
import tv.huan.unity.api.bean.response.Owner;
import tv.huan.unity.api.bean.response.Video;
import tv.huan.unity.api.bean.response.VideoPointsBean;
import tv.huan.unity.db.dao.DetailsHistoryDao;
import tv.huan.unity.entity.MessBody;
import tv.huan.unity.entity.PlayerMessEvent;
import tv.huan.unity.statistic.CircleDataBean;
import tv.huan.unity.statistic.OrganizeStatistic;
import tv.huan.unity.ui.adapter.SpecialVideosAdapter;
import tv.huan.unity.ui.common.BaseCommon;
import tv.huan.unity.ui.common.Common;
import tv.huan.unity.ui.view.CircleImageView;
import tv.huan.unity.ui.view.HeartLayout;
import tv.huan.unity.ui.view.MyToast;
import tv.huan.unity.util.AccessThread;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.Log;
import tv.huan.unity.util.MobClickAgentWrapper;
import tv.huan.unity.util.TagListMessageEvent;

/**
 * Implements the video view's listener, so playback callbacks (prepared, completion, error, info,
 * seekTime) arrive here; it also handles clicks, keys and focus changes for the follow button, the
 * video area, the like button and the reload text itself.
 */
public class SpecialVideosFragment extends Fragment implements EduIVideoView.OnEduMediaListener, View.OnClickListener, View.OnKeyListener, View.OnFocusChangeListener {

    private static final String TAG = "SpecialVideosFragment";
    /**
     * Bundle key used both in the creation arguments and in the saved state for mEnabled, so a
     * recreated instance keeps the value it had before.
     */
    private static final String KEY_CONTROLLER_ENABLED = "key_controller_enabled";

    /**
     * Set in onAttach only when the host activity implements OnFinishListener and stays null
     * otherwise; each use checks for null first.
     */
    private OnFinishListener mOnFinishListener;
    private PlayerSettings mPlayerSettings;

    private RelativeLayout specialVideoFollow;//关注
    private TextView specialVideoFollowTag;//关注文字
    private ImageView specialVideoFollowHeart;//关注图标
    /**
     * 1 when the user follows the circle, 0 otherwise. It is set from the server on load and
     * flipped locally by a click before the request is sent; LoadAttentionAsync then reads it to
     * choose between follow and unfollow.
     */
    private int isAttention;//是否关注
    private TextView specialVideosTitle;//视频专辑标题
    private LinearLayout mStartTips;//加载提示整体视图
    private ImageView pb_horizontal;//动画
    AnimationDrawable animationDrawable;//加载动画
    private ImageView mCorverView;//封面图
    private ImageView specialVideoBigpic;//大图
    private TextView mStartTipsNetSpeed;//下载速度
    private TextView mNetSp;//下载速度
    private ViewGroup mLoadingView;
    private EduIMediaController mMediaController;
    private EduIVideoView mVideoView;
    private CenterTextView mStartTipsTitle;//加载提示title
    private SeekBar specialVideosSeek;//播放seek
    private LinearLayout specialVideosSeekTitle;//播放title
    private TvRecyclerView mRecyclerView;//播放列表
    private SpecialVideosAdapter mSpecialVideoAdapter;
    private RelativeLayout specialVideosNameTimeView;//圈子信息


    private CircleImageView specialVideoCircleImage;//圈子图标
    private TextView specialVideoCircleName;//圈子名字
    private TextView specialVideoDate;//圈子时间
    private TextView specialVideoIntroduce;//圈子介绍
    private RelativeLayout specialVideoHeartAll;//圈子点赞
    private ImageView specialVideoHeart;//圈子点赞图标
    private RelativeLayout specialVideoLargeLinear;//视频视图
    private LinearLayout specialVideosTips;//快退快进提示
    private RelativeLayout specialVideoLeft;//左边视图
    private LinearLayout specialVideoLodding;
    private ImageView videoSmallImg;//视频底部图

    HeartLayout heartLayout;
    private TextView specialVideoFabulous;//点赞数

    //列表选中后等待5s的消息
    final int MSG_TIMT_TO_PLAYING = 0;
    //做5s以后开始播放
    boolean isToPlaying = true;
    /**
     * Ends the five-second wait started in onItemSelected. While isToPlaying is false,
     * onCompletion leaves the list's scroll position and selection where the user put them.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMT_TO_PLAYING://做5s以后开始播放
                    isToPlaying = true;
                    break;
            }
        }
    };

    /**
     * Given to NetWorkSpeedUtils in setProgressTitle; a message with what 100 carries the speed
     * text in obj, which is shown in the loading tips.
     */
    private Handler mHnadler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 100://网速更新
                    mStartTipsNetSpeed.setText(msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };


    NetWorkSpeedUtils mNetWorkSpeedUtils;
    /**
     * These six sizes and paddings are saved by setFullVideo before it stretches the views to the
     * screen, so quitFullScreen can put them back exactly.
     */
    private int VideoLeftWidth;//正常时候leftWidth
    private int VideoLeftHeight;
    private int VideoLeftPaddingLeft;
    private int VideoLeftPaddingTop;
    private int VideoLargeWidth;
    private int VideoLargeHeight;
    /**
     * The list row last marked as playing by setItemActivated; its playing tag is hidden when
     * another row takes over.
     */
    private View oldView;
    private boolean isFullScreen = false;
    private boolean mEnabled = true;
    /**
     * Static, so it is shared by every instance. A load that succeeds fills it afresh, and
     * onDestroy empties it.
     */
    private static ArrayList<MediaBean> playList = new ArrayList<>();
    /**
     * Position of the playing item as this fragment last set it. It is brought into step with the
     * player settings' play index on click, on completion and when leaving full screen.
     */
    private int index = 0;
    /**
     * Not assigned anywhere in this class, so it keeps its default 0 and play() hands index 0 to
     * the player settings.
     */
    private int mPosition;
    /**
     * Set from relationId after a load; when no id matches, it keeps the value it already had,
     * which is 0 on the first load.
     */
    private int defaultPosition = 0;//当前播放位置

    private TextView reLoadding;//重新加载
    private RelativeLayout specialVideoNodata;
    private RelativeLayout loaddingTips;
    private TextView errorNodata;

    /**
     * 接口请求
     */
    private LoadVideosAsync mLoadVideosAsync;

    private LoadAttentionAsync mLoadAttentionAsync;
    private List<ListData> datasList;
    AccessThread accessThread;
    private String circleId;//圈子id
    private String title;//标题
    private String circleTags[];//tags
    private String circleTypeId;//circleTypeId
    private String circleStyle;//一级标签 圈子类型
    /**
     * Static like state of the item shown in the detail panel: 1 liked, 0 not. dynamicUserInfo
     * sets it from the item's isAttention, LoadHitLike changes it on success, and onClick reads it
     * to choose like or unlike.
     */
    private static int hitLike;//播放点赞
    private LoadHitLike mLoadHitLike;//点赞接口请求
    private ListData contentBaiduCommon;//百度内容
    private String contentId;//百度内容id
    /**
     * Like count shown beside the heart; it changes by one for each successful like or unlike.
     */
    private static int likeNum;//点赞数
    private String startTime;
    private String endTime;
    /**
     * Position to seek back to after a network recovery; onError copies it from
     * seekToPosition_qian and goneProgressBar consumes it and resets it to 0.
     */
    private int seekToPosition;
    /**
     * Latest seek position reported by seekTime. It is reset to 0 whenever a different video is
     * started, so a later error does not carry the previous video's position over to the new one.
     */
    private int seekToPosition_qian;


    private String relationId;
    private String poster;
    Dialog mErrorDialog, mNoPermissionDialog;

    /**
     * Chooses the source label that pushData puts into each play record.
     */
    private int type;//类型（0非专题 1节目圈专题 2帖子专题 3视频专题）
    // 主图播放全屏切换播放
    private static final int FULL_PLAY = 0;
    // 主图播放
    private static final int MAIN_PLAY = 1;
    // 推荐列表播放
    private static final int RECOMMEND_PLAY = 2;

    /**
     * True from setProgressTitle until goneProgressBar. While it is set, full-screen key handling
     * and the controller display are held back.
     */
    private boolean isLoadding = false; //默认是加载改变字体状态
    /**
     * Set by onError when what is -10000. It blocks left/right seeking and the controller display
     * until the TagListMessageEvent with tag id 2 restarts the video.
     */
    private boolean isNetInterrupt = false;//判断网络是否断开
    /**
     * Set just before a restart after network recovery; goneProgressBar consumes it to seek back
     * to seekToPosition once.
     */
    private boolean isNetOK = false;//判断网络是否断开
    //针对视频中间插广告,是否继续播放广告
    private boolean isPoint = true;

    /**
     * Last total duration from seekTime; onCompletion passes it to the ad helper.
     */
    int totalTime;

    /**
     * 生成url对应的参数
     *
     * @param videoId  视频id
     * @param url      视频播放地址
     * @param imageUrl 图片地址
     * @param name     名
     * @param isBuy    是否购买
     * @return 相应的数据结构
     */
    public static MediaBean getList(String videoId, String url, String imageUrl, String name, String isBuy) {

        // The play id is a random four-digit number: nextInt(9000) gives 0..8999, plus 1000 gives
        // 1000..9999.
        String playid = String.valueOf(new Random().nextInt(9000) + 1000);
        return get(playid, videoId, url, imageUrl, name, isBuy);
    }

    /**
     * Copies the arguments into a new MediaBean field by field; nothing is checked, so null values
     * pass through as they are.
     */
    public static MediaBean get(String playid, String id, String url, String imageUrl, String name, String isBuy) {
        MediaBean bean = new MediaBean();
        bean.id = playid;
        bean.videoId = id;
        bean.name = name;
        bean.imageUrl = imageUrl;
        bean.playUrl = url;
        bean.isBuy = isBuy;

        return bean;
    }


    /**
     * Same as the full overload with the controller enabled.
     */
    public static SpecialVideosFragment create(Context context, String id, String relationId, String poster) {
        return create(context, true, id, relationId, poster);
    }

    public static SpecialVideosFragment create(Context context,
                                               boolean isControllerEnabled, String id, String relationId, String poster) {
        // The arguments are read back in onAttach; the album id is stored under "contentId" and
        // becomes circleId there.
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_CONTROLLER_ENABLED, isControllerEnabled);
        bundle.putString("contentId", id);
        bundle.putString("relationId", relationId);
        bundle.putString("poster", poster);
        return (SpecialVideosFragment) Fragment.instantiate(
                context,
                SpecialVideosFragment.class.getName(),
                bundle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof OnFinishListener) {
            mOnFinishListener = (OnFinishListener) getActivity();
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            mEnabled = bundle.getBoolean(KEY_CONTROLLER_ENABLED, true);
            circleId = bundle.getString("contentId");
            relationId = bundle.getString("relationId");
            poster = bundle.getString("poster");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_special_videos, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The saved state overrides the argument for mEnabled, and the player settings restore
        // their own state before the views are bound.
        mPlayerSettings = PlayerSettings.getInstance(getContext());
        if (savedInstanceState != null) {
            mEnabled = savedInstanceState.getBoolean(KEY_CONTROLLER_ENABLED, true);

            if (mPlayerSettings != null) {
                mPlayerSettings.restoreState(savedInstanceState);
            }
        }
        // initView must run before the load starts, because the task's onPreExecute and
        // onPostExecute touch the views it binds.
        initView(view);
        mLoadVideosAsync = new LoadVideosAsync();
        mLoadVideosAsync.execute(circleId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored so onViewCreated can restore it after recreation, alongside the player settings'
        // own state.
        outState.putBoolean(KEY_CONTROLLER_ENABLED, mEnabled);
        if (mPlayerSettings != null) {
            mPlayerSettings.saveState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Paired with the unregister in onStop; the check avoids registering twice when onResume
        // follows a resume without a stop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Resumes only a prepared player; a video still loading starts on its own when buffering
        // ends.
        if (mVideoView != null && mVideoView.isInPlaybackState()) {
            mVideoView.start();
        }
        // A load that onStop cancelled starts again.
        if (mLoadVideosAsync == null) {
            mLoadVideosAsync = new LoadVideosAsync();
            mLoadVideosAsync.execute(circleId);
        }
        super.onResume();
    }

    @Override
    public void onStop() {

        // No EventBus events reach this fragment after this point until the next onResume.
        EventBus.getDefault().unregister(this);

        // The watched duration and the play record are sent before pausing, so the statistics
        // cover the time watched up to leaving the screen.
        setVideoEvent();
        pushData();


        // Open dialogs are cancelled so they do not stay over the stopped screen.
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.cancel();
        }

        if (mNoPermissionDialog != null && mNoPermissionDialog.isShowing()) {
            mNoPermissionDialog.cancel();
        }

        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        // Only unfinished tasks are cancelled; they are set to null so a new one is created next
        // time (onResume starts the album's load again).
        if (mLoadVideosAsync != null && AsyncTask.Status.FINISHED != mLoadVideosAsync.getStatus()) {
            mLoadVideosAsync.cancel(true);
            mLoadVideosAsync = null;
        }

        // An unfinished follow request is cancelled and cleared in the same way as the album load.
        if (mLoadAttentionAsync != null && AsyncTask.Status.FINISHED != mLoadAttentionAsync.getStatus()) {
            mLoadAttentionAsync.cancel(true);
            mLoadAttentionAsync = null;
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases the controller, and the video view only when the system player is in use; the
        // load and follow tasks were already handled in onStop, so only the like task is cancelled
        // here.
        if (mMediaController != null) {
            mMediaController.setIsFull(false);
            mMediaController.release();
            mMediaController = null;
        }

        if (mVideoView != null && mPlayerSettings.isAndroidPlayer()) {
            MyToast.show(getActivity(), "lllll");
            try {
                mVideoView.releaseBack();

            } catch (Exception e) {
                e.printStackTrace();
            }

            mVideoView = null;
        }
        if (mLoadHitLike != null && AsyncTask.Status.FINISHED != mLoadHitLike.getStatus()) {
            mLoadHitLike.cancel(true);
            mLoadHitLike = null;
        }
        mErrorDialog = null;
        mNoPermissionDialog = null;
        mOnFinishListener = null;
        // The album data is dropped together with the shared play list.
        if (datasList != null) {
            datasList.clear();
        }
        if (playList != null) {
            playList.clear();
        }
        super.onDestroy();
    }

    /**
     * Binds every view, wires the listeners and sets up the list. The controller first receives
     * the settings' current media list; LoadVideosAsync sets it again after a load.
     */
    private void initView(View root) {
        specialVideoFollow = (RelativeLayout) root.findViewById(R.id.circle_special_video_follow);
        specialVideoFollowTag = (TextView) root.findViewById(R.id.circle_special_video_follow_tag);
        specialVideoFollowHeart = (ImageView) root.findViewById(R.id.circle_special_video_follow_heart);
        specialVideoFollow.setOnFocusChangeListener(this);
        specialVideoFollow.setOnClickListener(this);
        specialVideosTitle = (TextView) root.findViewById(R.id.circle_details_video_title);
        mStartTips = (LinearLayout) root.findViewById(R.id.edu_tvplayer_start_tips);
        mStartTipsTitle = (CenterTextView) root.findViewById(R.id.edu_tvplayer_start_tips_title);
        pb_horizontal = (ImageView) root.findViewById(R.id.pb_horizontal);
        mStartTipsNetSpeed = (TextView) root.findViewById(R.id.tv_player_tips_networkspeed);
        // The progress image's drawable must be an AnimationDrawable for the cast;
        // setProgressTitle starts it and goneProgressBar stops it.
        pb_horizontal.setImageResource(R.drawable.custom_progressbar_bg);
        animationDrawable = (AnimationDrawable) pb_horizontal.getDrawable();
        mCorverView = (ImageView) root.findViewById(R.id.edu_tvplayer_cover);
        mCorverView.setVisibility(View.VISIBLE);
        specialVideoBigpic = (ImageView) root.findViewById(R.id.special_video_bigpic);
        mLoadingView = (ViewGroup) root.findViewById(R.id.edu_tvplayer_loading);
        mNetSp = (TextView) root.findViewById(R.id.edu_tvplayer_netsp);
        mMediaController = (EduIMediaController) root.findViewById(R.id.edu_tvplayer_controller);
        // The controller is bound to the window and attached to the video view here, before any
        // video is started by a load.
        mMediaController.setWindow(getActivity().getWindow());
        mMediaController.setPlayList(mPlayerSettings.getMediaList());
        mMediaController.setEnabled(mEnabled);
        mMediaController.setIsFull(false);
        mVideoView = (EduIVideoView) root.findViewById(R.id.video_view);
        mVideoView.setEduMediaController(mMediaController);
        specialVideosSeekTitle = (LinearLayout) root.findViewById(R.id.special_videos_seekandtitle);
        specialVideosSeek = (SeekBar) root.findViewById(R.id.special_videos_seek);
        mRecyclerView = (TvRecyclerView) root.findViewById(R.id.special_video_recycle);
        specialVideosNameTimeView = (RelativeLayout) root.findViewById(R.id.special_video_linear);
        specialVideoCircleImage = (CircleImageView) root.findViewById(R.id.special_video_circleimg);
        specialVideoCircleName = (TextView) root.findViewById(R.id.special_video_circlename);
        specialVideoDate = (TextView) root.findViewById(R.id.special_video_date);
        specialVideoIntroduce = (TextView) root.findViewById(R.id.special_video_introduce);
        specialVideoHeartAll = (RelativeLayout) root.findViewById(R.id.special_video_heart_all);
        specialVideoHeart = (ImageView) root.findViewById(R.id.special_video_heart);

        specialVideoLargeLinear = (RelativeLayout) root.findViewById(R.id.special_video_large_linear);
        specialVideosTips = (LinearLayout) root.findViewById(R.id.special_videos_videotips);
        specialVideosTips.setVisibility(View.GONE);
        specialVideoLeft = (RelativeLayout) root.findViewById(R.id.special_video_left);
        specialVideoLodding = (LinearLayout) root.findViewById(R.id.special_video_lodding_view);
        videoSmallImg = (ImageView) root.findViewById(R.id.video_small_image);
        heartLayout = (HeartLayout) root.findViewById(R.id.special_video_forum_heart);
        specialVideoFabulous = (TextView) root.findViewById(R.id.special_video_fabulous);
        //网络错误
        specialVideoNodata = (RelativeLayout) root.findViewById(R.id.special_video_nodata);
        loaddingTips = (RelativeLayout) root.findViewById(R.id.loadding_tips);
        reLoadding = (TextView) root.findViewById(R.id.re_loadding);
        errorNodata = (TextView) root.findViewById(R.id.error_nodata);


        reLoadding.setOnClickListener(this);

        specialVideoLargeLinear.setOnClickListener(this);
        specialVideoLargeLinear.setOnFocusChangeListener(this);
        specialVideoLargeLinear.setOnKeyListener(this);

        specialVideoHeartAll.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mRecyclerView.setSelectedItemAtCentered(true);//当前布局居中
        mSpecialVideoAdapter = new SpecialVideosAdapter(getActivity(), mRecyclerView);
        mRecyclerView.setAdapter(mSpecialVideoAdapter);

        // Selection and click callbacks of the TV list drive both the row borders and switching
        // the playing video.
        mRecyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                itemView.setBackgroundResource(R.drawable.select_border_unfocus);
                isToPlaying = true;//做5s以后开始播放
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                itemView.setBackgroundResource(R.drawable.select_border_focus);
                specialVideoFollow.setFocusable(true);

                mHandler.removeMessages(MSG_TIMT_TO_PLAYING);//删除标志判断
                //做5s以后开始播放
                isToPlaying = false;
                //5s结束判断播放的
                mHandler.sendEmptyMessageDelayed(MSG_TIMT_TO_PLAYING, 5 * 1000);

            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                if (datasList == null || datasList.size() == 0) {
                    return;
                }
                //保存之前选中项
                int preIndex = mPlayerSettings.getPlayIndex();
                if (position == preIndex) {
                    specialVideoLargeLinear.requestFocus();
                    setFullVideo();
                    return;
                }
                seekToPosition_qian = 0;
                isNetOK = false;

                setVideoEvent();

                specialVideosSeek.setProgress(0);
                specialVideosSeekTitle.setVisibility(View.GONE);//视频title progress
                pushData();

                //曝光度统计
                setExposuresAccess(position);

                index = position;

                startTime = DateUtils.getNowTime();
                mPlayerSettings.setPlayIndex(position);
                // Guards against a play list shorter than datasList; the detail panel and rows are
                // still updated.
                if (playList != null && playList.size() > position) {
                    setProgressTitle(playList.get(position));
                    mVideoView.playVideoWithBean(playList.get(position));
                }
                dynamicUserInfo(position);
                videoSmallImg.setVisibility(View.GONE);//视频底部图
                // Only the old and new rows are rebound, e.g. moving from row 2 to row 5 redraws
                // rows 2 and 5.
                mSpecialVideoAdapter.setList(datasList, index);
                //更新之前选中项和当前点击项
                mSpecialVideoAdapter.notifyItemChanged(preIndex);
                mSpecialVideoAdapter.notifyItemChanged(index);
            }


        });
    }


    /**
     * Puts the screen into the loading state for a video about to start: hides the controller and
     * progress row, shows the title and the live network speed and starts the animation. A null
     * bean still shows the tips, with an empty title and no play-start record. goneProgressBar
     * undoes each of these steps.
     */
    private void setProgressTitle(MediaBean mediaBean) {
        isLoadding = true;
        if (mMediaController != null) {
            mMediaController.hidePlayList();
            mMediaController.hide();
        }
        mStartTips.setVisibility(View.VISIBLE);
        specialVideosSeek.setProgress(0);
        specialVideosSeekTitle.setVisibility(View.GONE);//视频title progress
        mStartTipsTitle.setText("");
        if (mediaBean != null) {
            mStartTipsTitle.setText(mediaBean.name);
            Common common = new BaseCommon();
            common.setPlayStart(App.getContext(), mediaBean.videoId, mediaBean.name, DateUtils.getNowTime());
        }
        // Created once and reused; only its speed display is started and cancelled for each load.
        if (mNetWorkSpeedUtils == null) {
            mNetWorkSpeedUtils = new NetWorkSpeedUtils(getActivity(), mHnadler);
        }
        mNetWorkSpeedUtils.startShowNetSpeed();
        animationDrawable.start();
    }

    /**
     * Leaves the loading state; called from onBufferingEnd once the player reports that buffering
     * has ended.
     */
    private void goneProgressBar() {
        isLoadding = false;

        // After a network recovery, playback resumes at the position saved in onError. The seek
        // waits 100 ms after buffering ends, and seekToPosition is cleared so it applies only
        // once.
        if (isNetOK) {
            isNetOK = false;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mVideoView.seekTo(seekToPosition);
                    seekToPosition = 0;
                }
            }, 100);

        }

        // The progress row belongs to the small layout only; full screen relies on the controller
        // instead.
        if (!isFullScreen) {
            specialVideosSeekTitle.setVisibility(View.VISIBLE);//视频title progress
        }

        mStartTips.setVisibility(View.GONE);
        animationDrawable.stop();
        if (mNetWorkSpeedUtils != null) {
            mNetWorkSpeedUtils.cancleShowNetSpeed();
        }
    }

    /**
     * 设置选中项
     * @param itemView
     */
    private void setItemActivated(View itemView) {
        // Moves the playing tag from the previous row to itemView. A null itemView leaves
        // everything unchanged, including oldView.
        if (itemView != null) {
            if (oldView != null) {
                oldView.setBackgroundResource(R.drawable.select_border_unfocus);
                oldView.setActivated(false);

                View currPlayView = oldView.findViewById(R.id.special_videos_list_item_img_tag);//正在播放的标签
                if (currPlayView != null) {
                    currPlayView.setVisibility(View.INVISIBLE);
                }
            }


            oldView = itemView;
            View currPlayView = oldView.findViewById(R.id.special_videos_list_item_img_tag);//正在播放的标签
            if (currPlayView != null) {
                currPlayView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts the player settings' current media. With the system player it plays directly;
     * otherwise the ijk native libraries are loaded once first, and load failures are only
     * printed, not thrown.
     */
    private void initPlayer() {
        startTime = DateUtils.getNowTime();

        mVideoView.setOnEduMediaListener(this);
        if (mPlayerSettings.isAndroidPlayer()) {//系统内核
            setProgressTitle(mPlayerSettings.getCurrMedia());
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
            setProgressTitle(mPlayerSettings.getCurrMedia());
            mVideoView.playVideoWithBean(mPlayerSettings.getCurrMedia());
        }
    }


    /**
     * Builds a play record for the current media covering startTime to now and sends it through
     * OrganizeStatistic. Callers run it before switching videos, so startTime and the play index
     * still belong to the video being reported.
     */
    public void pushData() {
        String source = null;
        // Types 0 to 3 map to source labels; any other value leaves source null.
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
        }
        MediaBean mediaBean = mPlayerSettings.getCurrMedia();
        if (mediaBean != null) {
            // This local index shadows the field; the player's index is used because it names the
            // video that is being reported.
            int index = mPlayerSettings.getPlayIndex();
            String[] video_tag = null;
            int attent = 0;
            // Tags and the like flag come from datasList at the play index when it is in range,
            // otherwise they stay null and 0.
            if (datasList != null && datasList.size() > 0 && datasList.size() > index) {
                ListData data = datasList.get(index);
                video_tag = data.getVideoTags();
                attent = data.getIsAttention();
            }
            CircleDataBean bean=new CircleDataBean();
            bean.setVideo_name(mediaBean.name);
            bean.setVideo_id(mediaBean.videoId);
            bean.setVideo_source(source);
            bean.setVideo_type(circleStyle);
            bean.setVideo_start_time(startTime);
            bean.setVideo_end_time(DateUtils.getNowTime());
            bean.setVideo_tag(video_tag);
            // The item's isAttention value serves as its like flag, the same value dynamicUserInfo
            // reads into hitLike.
            bean.setLike(attent == 1);
            bean.setAttent(isAttention==1);
            bean.setCircleid(circleId);
            bean.setCirclename(title);
            bean.setCirclestyle(circleStyle);
            bean.setCircletag(circleTags);
            OrganizeStatistic.getInstance().setVideoPlay(bean,0);
        }
    }


    /**
     * Starts a new AccessThread with the item's access array. Out-of-range positions and empty or
     * null arrays do nothing; unlike the album access in LoadVideosAsync, a new thread is started
     * every time.
     */
    private void setExposuresAccess(int position) {
        if (datasList != null && datasList.size() > 0 && datasList.size() > position) {
            ListData data = datasList.get(position);
            String access_activity[] = data.getAccess();
            if (access_activity != null && access_activity.length != 0) {
                Log.i(TAG, "access_activity:" + Arrays.toString(access_activity));
                AccessThread accessThread = new AccessThread(access_activity);
                accessThread.start();
            }
        }
    }


    /**
     * 视频初始化缓冲完毕回调函数
     *
     * @param mp 视频资源对象
     */
    @Override
    public void onPrepared(EduIVideoView mp) {
        Log.d(TAG, "onPrepared...");
        // Only hides the controller; the loading state ends later, when onInfo reports buffering
        // end.
        if (mMediaController != null) {
            mMediaController.hide();
        }
    }

    /**
     * 视频播放完毕回调函数
     *
     * @param mp 视频资源对象
     */
    @Override
    public void onCompletion(EduIVideoView mp) {
        // At the end of a video: if the ad helper wants a post-roll ad, it is shown and nothing
        // else happens here. Otherwise the finished video's record is sent and the next media is
        // started; the list selection only follows when no row was selected in the last five
        // seconds.
        Log.d(TAG, "onCompletion...");
        // Cleared so an error on the next video does not resume at this video's position.
        seekToPosition_qian = 0;
        mLoadingView.setVisibility(View.GONE);
        if (mMediaController != null) {
            mMediaController.hidePlayList();
            boolean isNeed = HuanAdHelper.getInstance().isNeedGetAd(mPlayerSettings.isFirstIndex(), totalTime);
            if (isNeed) {
                HuanAdHelper.getInstance().adPostVideo(mVideoView, mMediaController);
                return;
            }
        }
        if (datasList != null) {
            pushData();
        }

        // The index is read before getNextMedia and read again after playback starts, so both the
        // old and the new row are redrawn.
        int preIndex = mPlayerSettings.getPlayIndex();
        setVideoEvent();
        MediaBean mediaBean = mPlayerSettings.getNextMedia();//当前视频结束自动播放

        // When there is no next media the play index goes back to 0 and the first media is played,
        // so the album wraps around.
        if (mediaBean == null) {
            //播放结束了，从第一个开始
            mPlayerSettings.setPlayIndex(0);
            setProgressTitle(mediaBean);
            mediaBean = mPlayerSettings.getCurrMedia();
        }
        if (mediaBean != null) {
            startTime = DateUtils.getNowTime();
            setProgressTitle(mediaBean);
            mVideoView.playVideoWithBean(mediaBean);
            index = mPlayerSettings.getPlayIndex();
            dynamicUserInfo(index);
            mSpecialVideoAdapter.setList(datasList, index);
            mSpecialVideoAdapter.notifyItemChanged(preIndex);
            mSpecialVideoAdapter.notifyItemChanged(index);
            setExposuresAccess(index);
            // isToPlaying false means the user selected a row in the last five seconds; the
            // highlight then stays where the user put it.
            if (isToPlaying) {//做5s以后开始播放
                mRecyclerView.scrollToPosition(index);
                mRecyclerView.setItemActivated(index);
                mRecyclerView.setPreSelectedPosition(index);
                if (mRecyclerView.hasFocus()) {
                    // setSelection is deferred with post so it runs after the scroll and
                    // activation above have been handled.
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.setSelection(index);
                        }
                    });

                }
            }
        } else if (mOnFinishListener != null) {
            mOnFinishListener.onFinish(false);
        }
    }


    /**
     * 视频缓冲长度更新回调函数
     *
     * @param mp      视频资源对象
     * @param percent 缓冲长度百分比
     */
    @Override
    public void onBufferingUpdate(EduIVideoView mp, int percent) {
    }

    /**
     * 视频拖动开始回调函数
     *
     * @param mp 视频资源对象
     */
    @Override
    public void onSeekStart(EduIVideoView mp) {
        // A seek is treated like buffering: the loading view shows until onInfo reports the end.
        Log.d(TAG, "onSeekStart...");
        onBufferingStart(mp);
    }

    /**
     * 视频播放完拖动回调函数
     *
     * @param mp 视频资源对象
     */
    @Override
    public void onSeekComplete(EduIVideoView mp) {
        Log.d(TAG, "onSeekComplete...");
    }


    /**
     * 视频播放异常回调函数
     *
     * @param mp    视频资源对象
     * @param what  异常代码
     * @param extra 异常的详细代码
     */
    @Override
    public boolean onError(EduIVideoView mp, int what, final int extra) {
        // Records the error code, shows the loading view with a zero speed and reports a play
        // error for the current media. For what -10000, the last position from seekTime is kept in
        // seekToPosition and isNetInterrupt is set; the network event handler then restarts the
        // video and goneProgressBar seeks back.
        Log.d(TAG, "onError...what=" + what + ", extra=" + extra);

        errorCode = what + "";
        if(what==-10000){
            isNetInterrupt=true;
           seekToPosition=seekToPosition_qian;
        }
        mLoadingView.setVisibility(View.VISIBLE);
        mNetSp.setText("0kb/s");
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
     * 视频播放信息回调函数
     *
     * @param mp    视频资源对象
     * @param what  视频信息码
     * @param extra 视频信息码代码
     */
    @Override
    public boolean onInfo(EduIVideoView mp, int what, int extra) {
        // Codes 3, 702 and 1003 end the loading state and codes 701 and 710 begin it; every other
        // code is only logged. Returns true for every code.
        Log.d(TAG, "onInfo...what=" + what + ", extra=" + extra);
        switch (what) {
            case 3://开始渲染
            case 702://缓冲结束
            case 1003:
                onBufferingEnd(mp);
                break;
            case 701://缓冲开始
            case 710:
                onBufferingStart(mp);
                break;
        }
        return true;
    }

    private void onBufferingStart(EduIVideoView mp) {
        // The speed text is cleared, replacing the 0kb/s that onError may have left.
        mLoadingView.setVisibility(View.VISIBLE);
        mNetSp.setText("");
    }

    @Override
    public void seekTime(int seekPosition, int currTime, int totalTime) {
        this.totalTime = totalTime;
        seekToPosition_qian = seekPosition;
        Log.d(TAG, "huan_specialvideo_currTime=" + currTime + ", totalTime=" + totalTime);
        Log.d(TAG, "huan_video_seektime:转换后currTime=" + EPUtils.stringForTime(currTime) + ", totalTime=" + EPUtils.stringForTime(totalTime));

        // totalTime > 0 prevents a division by zero. Example: currTime 30000 and totalTime 120000
        // give 1000 × 30000 / 120000 = 250. 1000L keeps the product in long, since 1000 times an
        // int millisecond value overflows int beyond 2,147,483 ms.
        if (specialVideosSeek != null && totalTime > 0) {
            long pos = 1000L * currTime / totalTime;
            pos = Math.min(pos, specialVideosSeek.getMax());
            specialVideosSeek.setProgress((int) pos);
        }

        if (isFullScreen) {
            //视频在中间插广告的位置
            int playingPosition = mPlayerSettings.getPlayIndex();
            // The play index is used for datasList without a range check, so datasList must hold
            // that index whenever full screen is on.
            if (datasList != null && datasList.size() != 0) {
                ListData mData = datasList.get(playingPosition);
                List<VideoPointsBean> pointsBeanList = mData.getVideoPoints();
                if (pointsBeanList != null) {
                    int size = pointsBeanList.size();
                    for (int i = 0; i < size; i++) {
                        VideoPointsBean bean = pointsBeanList.get(i);
                        // A null point ends the whole scan for this tick and leaves isPoint
                        // unchanged.
                        if (bean == null) {
                            return;
                        }
                        int time = bean.getTime();
                        String url = bean.getUrl();
                        String adId = bean.getAdId();
                        // Ad points are matched in whole seconds, e.g. currTime 65400 ms gives 65.
                        // seekTime can report the same second more than once, so isPoint acts as a
                        // latch: a match clears it, a tick on which no point matches sets it again,
                        // and an ad is requested only while it is set and the player is not
                        // fast-forwarding.
                        int dur = currTime / 1000;
                        Log.d(TAG, "---huan_update_seek_pop:currTime:" + dur + ",time:" + time + ",url:" + url + ",adId:" + adId);
                        if (dur == time) {
                            if (isPoint && !mPlayerSettings.isForward()) {
                                //播放时间点达到并且没有广告播放
                                Log.d(TAG, "---huan_update_seek_pop:ok ok ok ok !!!!!!");
                                MessBody body = new MessBody();
                                body.setChannelCode(circleId);
                                body.setChannelName("Q视界apk");
                                body.setTypeId(circleTypeId);
                                HuanAdHelper.getInstance().showADViewbyId(getActivity(), adId, url, mData.getId(), body);
                            }
                            isPoint = false;
                            break;
                        } else if (i == size - 1) {
                            isPoint = true;
                        }
                    }
                }
            }

        }
    }

    /**
     * Hides the loading view and the cover, leaves the loading state, starts the player if it is
     * not playing yet, and hides the controller.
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

    /**
     * Does nothing when already full screen. Otherwise it saves the current sizes and padding,
     * then stretches both the left panel and the video area to the display size with zero padding.
     * It also takes focus away from the like button and the list, so keys stay on the video area.
     */
    private void setFullVideo()

    {
        if (!isFullScreen) {
            specialVideosSeekTitle.setVisibility(View.GONE);//视频title progress

            VideoLeftWidth = specialVideoLeft.getWidth();
            VideoLeftHeight = specialVideoLeft.getHeight();
            VideoLeftPaddingLeft = specialVideoLeft.getPaddingLeft();
            VideoLeftPaddingTop = specialVideoLeft.getPaddingTop();

            VideoLargeWidth = specialVideoLargeLinear.getWidth();
            VideoLargeHeight = specialVideoLargeLinear.getHeight();

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            setLayoutParams(specialVideoLeft, width, height, 0, 0, true);
            setLayoutParams(specialVideoLargeLinear, width, height, 0, 0, false);
            specialVideoLargeLinear.setBackgroundResource(R.drawable.video_focus);
            specialVideoHeartAll.setFocusable(false);
            mRecyclerView.setFocusable(false);
            isFullScreen = true;
            videoSmallImg.setVisibility(View.GONE);//视频底部图

            // The controller stays up while paused, shows for 3000 ms while playing, and is not
            // shown while loading or after a network interruption.
            if (!mVideoView.isPlaying() && !isLoadding && !isNetInterrupt) {
                mMediaController.show();
            } else if (!isLoadding && !isNetInterrupt) {
                mMediaController.show(3000);
            }
            mMediaController.setIsFull(true);
            /* 友盟全屏播放事件
              */
            MediaBean mediaBean = mPlayerSettings.getCurrMedia();
            // A full-screen event is recorded for the media playing at the time of the switch.
            if (mediaBean != null) {
                Log.i(TAG,"current videoid:"+mediaBean.videoId);
                Common common = new BaseCommon();
                common.setFullScreenEvent(getContext(),mediaBean.videoId);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.special_video_large_linear://播放
                setFullVideo();
                break;
            case R.id.special_video_heart_all://点赞
                // hitLike 0 sends a like (type 1) and any other value an unlike (type 2), both for
                // the item at index, whose id dynamicUserInfo stored in contentId.
                if (hitLike == 0) {
                    //点赞加1
                    mLoadHitLike = new LoadHitLike(1, index);
                    mLoadHitLike.execute(contentId);
                } else {
                    mLoadHitLike = new LoadHitLike(2, index);
                    mLoadHitLike.execute(contentId);
                }

                break;
            case R.id.circle_special_video_follow://关注
                // The follow state is flipped and drawn before the request is sent.
                // LoadAttentionAsync reads the new value to decide which call to make, and its
                // result does not undo the change.
                if (isAttention == 0) {
                    specialVideoFollowTag.setText(getResources().getString(R.string.have_joined));
                    specialVideoFollowHeart.setImageResource(R.mipmap.details_already_join_heart);
                    isAttention = 1;
                } else {
                    specialVideoFollowTag.setText(getResources().getString(R.string.join));
                    specialVideoFollowHeart.setImageResource(R.mipmap.details_join_heart);
                    isAttention = 0;
                }

                mLoadAttentionAsync = new LoadAttentionAsync();
                mLoadAttentionAsync.execute();

                break;
            case R.id.re_loadding:
                // Reload after a failed load; the new task shows the loading view again and hides
                // the no-data panel.
                mLoadVideosAsync = new LoadVideosAsync();
                mLoadVideosAsync.execute(circleId);
                break;
        }
    }

    /**
     * The view's parent must be a RelativeLayout, as the cast requires. Padding is applied only
     * when isPadding is true, and then the right and bottom padding become 0.
     */
    private void setLayoutParams(View view, int width, int height, int left, int top, boolean isPadding) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        if (isPadding) {
            view.setPadding(left, top, 0, 0);
        }

        view.setLayoutParams(params);
    }

    /**
     * Reverses setFullVideo with the saved sizes and gives focus back to the like button and the
     * list. The detail panel and the whole list are refreshed for the current play index, which
     * may have moved by completion while in full screen. The focus request is posted so the video
     * area keeps focus after the list update.
     */
    private void quitFullScreen() {

        if (isFullScreen) {
            specialVideosSeekTitle.setVisibility(View.VISIBLE);//视频title progress

            setLayoutParams(specialVideoLeft, VideoLeftWidth, VideoLeftHeight, VideoLeftPaddingLeft, VideoLeftPaddingTop, true);
            setLayoutParams(specialVideoLargeLinear, VideoLargeWidth, VideoLargeHeight, 0, 0, false);
            specialVideoLargeLinear.setBackgroundResource(R.drawable.video_list_selector);
            isFullScreen = false;
            specialVideoHeartAll.setFocusable(true);
            mRecyclerView.setFocusable(true);
            mRecyclerView.setFocusableInTouchMode(true);

            mMediaController.setIsFull(false);
            if (!mVideoView.isPlaying()) {
                videoSmallImg.setVisibility(View.GONE);//视频底部图
            } else {
                videoSmallImg.setVisibility(View.GONE);//视频底部图
            }
            mMediaController.hide();

            index = mPlayerSettings.getPlayIndex();
            dynamicUserInfo(index);
            mSpecialVideoAdapter.setList(datasList, index);
            mSpecialVideoAdapter.notifyDataSetChanged();
            mRecyclerView.scrollToPositionWithOffsetStart(index);
            mRecyclerView.setPreSelectedPosition(index);
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    specialVideoLargeLinear.requestFocus();
                }
            });
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && v == specialVideoLargeLinear) {
            if (keyCode == KeyEvent.KEYCODE_BACK && isFullScreen) {
                quitFullScreen();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && !isFullScreen) {
                getActivity().onBackPressed();
                return true;
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && isFullScreen && !isLoadding && !isNetInterrupt) {
                mMediaController.keyLeftAndRight(keyCode);
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && isFullScreen && !isLoadding) {
                mMediaController.keyEnter();//按键暂停、播放
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullScreen && !isLoadding) {
                mMediaController.keyDown();
            }
        } else if (mPlayerSettings != null) {
            mPlayerSettings.setForwardsate(false);
        }
        return false;
    }


    /**
     * Reports the current media's total and watched duration, with its tags from datasList at the
     * play index, through Common.setVideoEvent. The durations come from the controller, so callers
     * run this before starting another video. Nothing is sent when the settings or the controller
     * are null, as after onDestroy released the controller.
     */
    private void setVideoEvent() {
        if (mPlayerSettings != null && mMediaController != null) {
            MediaBean mediaBean = mPlayerSettings.getCurrMedia();
            Log.d(TAG, "video_umeng_ mediaBean" + mediaBean);
            if (mediaBean != null) {
                int totalDuration = mMediaController.getTotalDuration();
                int currentDuration = mMediaController.getCurrentDuration();

                String vdu = totalDuration + "";
                String wdu = currentDuration + "";

                int index = mPlayerSettings.getPlayIndex();
                String[] tags = null;
                if (datasList != null && datasList.size() > 0 && datasList.size() > index) {
                    ListData data = datasList.get(index);
                    if (data != null) {
                        tags = data.getVideoTags();
                    }
                }

                Log.d(TAG, "video_umeng_ totalDuration:" + totalDuration + ",currentDuration:" + currentDuration + ",tags:" + Arrays.toString(tags));

                //视频播放统计
                Common common = new BaseCommon();
                common.setVideoEvent(getActivity(), mediaBean.videoId, mediaBean.name, tags, vdu, wdu, currentDuration);


            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.special_video_large_linear:
                // In full screen the focus background set by setFullVideo is kept.
                if (!isFullScreen) {
                    specialVideoLargeLinear.setBackgroundResource(R.drawable.video_list_selector);
                }

                break;
            case R.id.circle_special_video_follow:
                if (hasFocus) {
                    if (isAttention == 0) {
                        specialVideoFollowTag.setText(getResources().getString(R.string.join));
                        specialVideoFollow.setBackgroundResource(R.mipmap.details_join_focus);
                        specialVideoFollowHeart.setImageResource(R.mipmap.details_join_heart);
                    } else {
                        specialVideoFollowTag.setText(getResources().getString(R.string.have_joined));
                        specialVideoFollow.setBackgroundResource(R.mipmap.details_already_join_focus);
                        specialVideoFollowHeart.setImageResource(R.mipmap.details_already_join_heart);
                    }
                } else {
                    if (isAttention == 0) {
                        specialVideoFollowTag.setText(getResources().getString(R.string.join));
                        specialVideoFollow.setBackgroundResource(R.mipmap.details_join_unfocus);
                        specialVideoFollowHeart.setImageResource(R.mipmap.details_join_heart);
                    } else {
                        specialVideoFollowTag.setText(getResources().getString(R.string.have_joined));
                        specialVideoFollow.setBackgroundResource(R.mipmap.details_join_unfocus);
                        specialVideoFollowHeart.setImageResource(R.mipmap.details_already_join_heart);
                    }
                }

                break;
        }
    }

    /**
     * Sends a key press on a new thread, because Instrumentation.sendKeyDownUpSync may not be
     * called on the main thread; failures are only printed.
     */
    public void sendKeyCode(final int keyCode) {

        new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * Implemented by the host activity and called with false when playback cannot go on, either
     * from the error dialog or when completion finds no media.
     */
    public interface OnFinishListener {
        void onFinish(boolean isSeries);
    }


    /**
     * Fills the detail panel from datasList at position: title, like state and count, and the
     * owner's avatar, name and date. It also stores the item and its id, which LoadHitLike uses,
     * so the like button acts on whichever item was shown last. An out-of-range position leaves
     * the panel unchanged.
     */
    private void dynamicUserInfo(int position) {
        if (datasList != null && datasList.size() > position) {
            ListData mContents = datasList.get(position);
            contentBaiduCommon = mContents;
            if (mContents != null) {
                contentId = mContents.getId();//百度内容id
                specialVideoIntroduce.setText(mContents.getTitle());//圈子介绍
                Owner user = mContents.getOwner();
                likeNum = mContents.getLikeNum();
                hitLike = mContents.getIsAttention();

                if (hitLike == 1) {
                    specialVideoHeart.setImageDrawable(getResources().getDrawable(R.mipmap.heart_red));
                } else {
                    specialVideoHeart.setImageDrawable(getResources().getDrawable(R.mipmap.heart_white));
                }
                //初始化点赞个数
                if (likeNum > 0) {
                    if (likeNum > 9999) {
                        specialVideoFabulous.setText("9999+");
                    } else {
                        specialVideoFabulous.setText(likeNum + "");
                    }
                } else {
                    specialVideoFabulous.setText(getString(R.string.fabulous));
                }

                // Without an owner, the whole user row is hidden rather than left with the
                // previous item's user.
                if (user == null) {
                    setUserVisible(View.GONE);
                } else {
                    setUserVisible(View.VISIBLE);
                    String url = user.getPic();//发帖用户头像
                    Glide.with(getActivity()).load(url).placeholder(R.color.new_home_half_transparence).error(R.color.new_home_half_transparence).dontAnimate().into(specialVideoCircleImage);
                    specialVideoCircleName.setText(user.getNickName());
                    // A date that cannot be formatted leaves the previous text in place.
                    try {
                        String data_time = DateUtils.getDateFormat(user.getCreatedAt());
                        specialVideoDate.setText(data_time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Shows or hides the user row and its avatar, name and date together.
     */
    private void setUserVisible(int visible) {
        specialVideosNameTimeView.setVisibility(visible);
        specialVideoCircleImage.setVisibility(visible);
        specialVideoCircleName.setVisibility(visible);
        specialVideoDate.setVisibility(visible);
    }

    /**
     * Configures the shared player settings with software decoding, player type 2, play index
     * mPosition and the static playList, then lets state override the type and the decoder before
     * initPlayer starts the current media.
     */
    private void play(int state) {
        PlayerSettings.getInstance(getActivity()).setUsingHardwareDecoder(false)
                .setMediaCodecHandleResolutionChange(false).setPlayerType(2).setPlayIndex(mPosition).setMediaList(playList);
        switch (state) {
            case FULL_PLAY:
                PlayerSettings.getInstance(App.getContext()).setPlayerType(1);
                break;
            case MAIN_PLAY://播放主列表
                PlayerSettings.getInstance(App.getContext()).setUsingHardwareDecoder(false).setPlayerType(2);
                break;
            case RECOMMEND_PLAY:
                PlayerSettings.getInstance(App.getContext()).setUsingHardwareDecoder(true).setPlayerType(2);
                break;
        }
        initPlayer();
        if (mVideoView != null && mVideoView.isInPlaybackState()) {
            mVideoView.start();

        }
    }

    /**
     * 设置点赞状态
     *
     * @param position
     * @param isHitLike
     * @param likeNum
     */
    private void setListData(int position, int isHitLike, int likeNum) {
        ListData mContent = datasList.get(position);
        mContent.setIsAttention(isHitLike);
        mContent.setLikeNum(likeNum);
        datasList.set(position, mContent);
    }

    /**
     * Last error code from onError, as text; it is also passed to the play-error report.
     */
    private String errorCode;

    /**
     * The dialog is built once and reused. It cannot be cancelled by the back key, and its button
     * hides the controller and asks the host to finish.
     */
    private void showErrorDialog(String errorCode) {
        if (mErrorDialog == null) {
            mErrorDialog =
                    EPUtils.createCommonDialog(getActivity(), getString(R.string.edu_tvplayer_load_media_error), errorCode,
                            getString(R.string.edu_tvplayer_ok_btn), "", new DialogInterface.OnClickListener() {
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


    @Override
    public void onNoPermission(EduIVideoView mp, MediaBean bean) {
    }


    /**
     * type 1 likes and type 2 unlikes; index is the datasList row to update on success. The API
     * call and the statistics run off the main thread, while the UI and the shared counters change
     * only in onPostExecute and only when the error code is 0.
     */
    class LoadHitLike extends AsyncTask<String, Void, DataBean> {
        int type;
        int index;//list的那一项

        public LoadHitLike(int type, int index) {
            this.type = type;
            this.index = index;
        }

        @Override
        protected DataBean doInBackground(String... params) {
            DataBean dataBean = null;
            if (type == 1) {
                //点赞接口统计
                if (contentBaiduCommon != null) {
                    String tags = "";
                    if (contentBaiduCommon.getVideoTags()!=null){
                         tags = contentBaiduCommon.getVideoTags().toString();
                    }
                    //点赞事件
                    Common common = new BaseCommon();
                    common.setLikeNum(App.getContext(), contentId, contentBaiduCommon.getTitle(), tags, circleStyle);

                }
                // The content id arrives as params[0], which is contentId at the time of the
                // click.
                dataBean = HuanApi.getInstance().setHitLike(3, params[0]);
            } else if (type == 2) {
                dataBean = HuanApi.getInstance().cancelHitLike(3, params[0]);
            }
            return dataBean;
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            // A null response or a missing error object leaves everything unchanged, without a
            // message.
            if (dataBean != null && dataBean.getError() != null) {
                tv.huan.unity.api.bean.response.Error error = dataBean.getError();
                int code = error.getCode();
                if (code == 0) {
                    if (type == 1) {
                        hitLike = 1;
                        // e.g. 9999 becomes 10000 and is shown as 9999+.
                        likeNum++;
                        specialVideoHeart.setImageDrawable(getResources().getDrawable(R.mipmap.heart_red));
                        if (likeNum > 9999) {
                            specialVideoFabulous.setText("9999+");
                        } else {
                            specialVideoFabulous.setText(likeNum + "");
                        }
                        heartLayout.addHeart(Color.rgb(222, 118, 42));
                        setListData(index, 1, likeNum);

                    } else {
                        hitLike = 0;
                        likeNum--;
                        specialVideoHeart.setImageDrawable(getResources().getDrawable(R.mipmap.heart_white));
                        // Dropping to 0, e.g. from 1, shows the placeholder text instead of a
                        // number.
                        if (likeNum <= 0) {
                            specialVideoFabulous.setText(getString(R.string.fabulous));
                        } else {
                            if (likeNum > 9999) {
                                specialVideoFabulous.setText("9999+");
                            } else {
                                specialVideoFabulous.setText(likeNum + "");
                            }

                        }
                        setListData(index, 0, likeNum);
                    }

                } else {
                    MyToast.show(App.getContext(), error.getInfo());
                }
            }

        }
    }


    /**
     * Reads isAttention in the background, after onClick has flipped it: 1 records the follow
     * event and calls follow, 0 calls unfollow. The result code is read but does not change the
     * screen.
     */
    class LoadAttentionAsync extends AsyncTask<String, Void, DataBean> {

        @Override
        protected DataBean doInBackground(String... params) {
            DataBean dataBean = null;
            if (isAttention == 1) {
                Common common = new BaseCommon();
                common.setAttent(App.getContext(), circleId, title, circleStyle);

                dataBean = HuanApi.getInstance().setAttentionByUser(1, circleId);
            } else {
                dataBean = HuanApi.getInstance().cancelAttentionByUser(1, circleId);
            }
            return dataBean;
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            if (dataBean != null && dataBean.getError() != null) {
                tv.huan.unity.api.bean.response.Error error = dataBean.getError();
                error.getCode();
            }

        }
    }

    /**
     * Loads the album by circleId and builds the whole screen from the response on the main
     * thread.
     */
    class LoadVideosAsync extends AsyncTask<String, Void, DataBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            specialVideoLodding.setVisibility(View.VISIBLE);
            specialVideoNodata.setVisibility(View.GONE);
            errorNodata.setVisibility(View.GONE);
        }

        @Override
        protected DataBean doInBackground(String... params) {
            return HuanApi.getInstance().getCircleInfo(params[0]);
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            specialVideoLodding.setVisibility(View.GONE);
            if (dataBean != null) {
                if (dataBean.getData() == null) {
                    specialVideoNodata.setVisibility(View.VISIBLE);
                    errorNodata.setVisibility(View.VISIBLE);
                } else {
                    Data data = dataBean.getData();
                    if (data.getVideos() != null && data.getVideos().size() != 0) {
                        String title = data.getTitle();
                        MobClickAgentWrapper.onEvent(getContext(), "circle_click_name", title);
                        Log.d(TAG, "圈子展示百度友盟统计上报:" + title);

                        String url = data.getPic();
                        specialVideosTitle.setText(title);
                        //获取视频列表

                        List<Video> videos = data.getVideos();
                        // Only the first video group is used; its list becomes datasList.
                        Video video = videos.get(0);

                        datasList = video.getList();
                        if (datasList != null && datasList.size() != 0) {
                            loaddingTips.setVisibility(View.GONE);
                            specialVideoNodata.setVisibility(View.GONE);
                            specialVideoBigpic.setVisibility(View.VISIBLE);

                            Glide.with(App.getContext()).load(url).crossFade().into(specialVideoBigpic);
                            String poster = data.getCover();

                            // A cover from the server replaces the poster passed in the arguments;
                            // an empty cover keeps the argument.
                            if (!TextUtils.isEmpty(poster)) {
                                SpecialVideosFragment.this.poster = poster;
                            }
                            DetailsHistoryDao.getInstance(getActivity()).addHistoryToDB(circleId, title, url, SpecialVideosFragment.this.poster, 1, 3, relationId);
                            isAttention = data.getIsAttention();
                            if (isAttention == 0) {
                                specialVideoFollowTag.setText(getResources().getString(R.string.join));
                                specialVideoFollowHeart.setImageResource(R.mipmap.details_join_heart);
                            } else {
                                specialVideoFollowTag.setText(getResources().getString(R.string.have_joined));
                                specialVideoFollowHeart.setImageResource(R.mipmap.details_already_join_heart);
                            }
                            type = data.getType();//类型（0非专题 1节目圈专题 2帖子专题 3视频专题）
                            SpecialVideosFragment.this.title = data.getTitle();
                            circleTags = data.getTags();
                            circleTypeId = data.getCircleClassId();
                            circleStyle = data.getCircleClassTitle();//一级标签 圈子类型
                            //添加播放地址
                            playList.clear();
                            if (datasList != null && datasList.size() > 0)
                                for (int i = 0; i < datasList.size(); i++) {
                                    String videoPath = datasList.get(i).getUrl();
                                    String videoName = datasList.get(i).getTitle();//视频的名字
                                    String videoId = datasList.get(i).getId();
                                    String imageUrl = datasList.get(i).getPic();
                                    playList.add(getList(videoId, videoPath, imageUrl, videoName, "0"));
                                }
                            // MAIN_PLAY: playback starts at mPlayerSettings' index before any
                            // relationId position is applied below.
                            play(MAIN_PLAY);
                            mMediaController.setPlayList(mPlayerSettings.getMediaList());
                            videoSmallImg.setVisibility(View.GONE);//视频底部图
                            dynamicUserInfo(0);
                            //定位播放位置
                            Log.d(TAG, "--huan_details_video_relationId:" + relationId);

                            // relationId picks the starting item by matching ids; the first match
                            // wins.
                            if (relationId != null && !relationId.equals("")) {
                                //查询position
                                int size = datasList.size();
                                for (int i = 0; i < size; i++) {
                                    ListData mData = datasList.get(i);
                                    String mId = mData.getId();
                                    Log.d(TAG, "--huan_details_video_Id:" + mId);
                                    if (relationId.equals(mId)) {
                                        defaultPosition = i;
                                        Log.d(TAG, "--huan_details_video_position:" + i);
                                        break;
                                    }
                                }
                            }
                            mSpecialVideoAdapter.setList(datasList, defaultPosition);
                            mSpecialVideoAdapter.notifyDataSetChanged();
                            // For position 0 the video started by play() is kept, since mPosition
                            // is 0; a later position is started here instead.
                            if (defaultPosition > 0) {
                                Log.d(TAG, "--huan_details_video_defaultPosition:" + defaultPosition);

                                //顺序播放选中列表
                                mPlayerSettings.setPlayIndex(defaultPosition);

                                setProgressTitle(playList.get(defaultPosition));//当前播放的标题
                                mVideoView.playVideoWithBean(playList.get(defaultPosition));
                                dynamicUserInfo(defaultPosition);
                                videoSmallImg.setVisibility(View.GONE);//视频底部图


                                mRecyclerView.scrollToPosition(defaultPosition);
                                mRecyclerView.scrollToPositionWithOffsetStart(defaultPosition);
                                mRecyclerView.setSelection(defaultPosition);

                                // The row view only exists after the list has laid out the scroll,
                                // so marking it waits 50 ms and then a further post.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        mRecyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                View viewFocuse = mRecyclerView.getFocusedChild();
                                                mRecyclerView.getChildAt(defaultPosition);
                                                setItemActivated(viewFocuse);

                                                specialVideoLodding.setVisibility(View.GONE);

                                            }
                                        });
                                    }
                                }, 50);

                            } else {//顺序播放选中列表
                                specialVideoLodding.setVisibility(View.GONE);
                                mRecyclerView.setSelection(0);

                                // Posted so the first row exists when it is marked as playing.
                                mRecyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        View view = mRecyclerView.getChildAt(0);
                                        setItemActivated(view);
                                    }
                                });
                            }

                            String access_activity[] = data.getAccess();
                            if (access_activity != null && access_activity.length != 0) {
                                // While a previous album access thread is still alive the method
                                // returns here, which also skips setExposuresAccess(0) below.
                                if (accessThread != null && accessThread.isAlive()) {
                                    return;
                                }
                                Log.i(TAG, "access_activity:" + Arrays.toString(access_activity));
                                accessThread = new AccessThread(access_activity);
                                accessThread.start();
                            }
                            // Exposure is reported for the first item even when relationId chose
                            // another start.
                            setExposuresAccess(0);

                        } else {
                            specialVideoNodata.setVisibility(View.VISIBLE);
                            errorNodata.setVisibility(View.VISIBLE);
                        }

                    } else {
                        specialVideoNodata.setVisibility(View.VISIBLE);
                        errorNodata.setVisibility(View.VISIBLE);
                    }

                }

            } else {
                specialVideoNodata.setVisibility(View.VISIBLE);
                reLoadding.requestFocus();
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TagListMessageEvent event) {
        if (event.getTagId() == 2) {
            if (isNetInterrupt) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        isNetInterrupt = false;
                        MediaBean mediaBean = mPlayerSettings.getCurrMedia();
                        if (mediaBean != null) {
                            isNetOK = true;
                            setProgressTitle(mediaBean);
                            mVideoView.playVideoWithBean(mediaBean);
                        }
                    }
                }, 5000);
            }

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MideaMessage event) {
        if (event.getName().equals("popList")) {
            //msg其中的为当前选中list对应的值
            seekToPosition_qian = 0;
            setVideoEvent();
            pushData();
            setProgressTitle(event.getValues());
            startTime = DateUtils.getNowTime();
            int index = event.getPosition();
            setExposuresAccess(index);
            Log.i(TAG, "onMessageEvent..." + index);
        }
    }


    /**
     * 监听播放暂停事件
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerMessEvent messageEvent) {
        Log.d(TAG, "---huan_event_message_player------");
        if (messageEvent != null) {
            boolean isPause = messageEvent.isPause();
            Log.d(TAG, "---huan_event_message_player--isPause:" + isPause);
            if (mMediaController != null && isFullScreen) {
                mMediaController.startAndPause(isPause);
            }
        }

    }


}
