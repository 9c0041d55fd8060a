/*
 * Shows a theme's videos on a TV screen: a player pane that can grow to full screen, an info panel
 * with the uploader and like count, and a focusable list of items. onAttach starts a background
 * request with the theme id; its result fills the adapter, builds the static playList, configures
 * the PlayerSettings singleton and starts playback while showing item 0's details. List clicks,
 * playback completion and the like button all work through index and dynamicUserInfo, which reads
 * the matching Content from datasList. PlayerSettings, playList, hitLike and likeNum are shared
 * state, and the views must exist before the request's onPostExecute runs, because it writes to
 * them directly.
 */
package tv.huan.unity.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lorvirel.edu.tvplayer.EduPlayerFragment;
import com.lorvirel.edu.tvplayer.PlayerSettings;
import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.lorvirel.edu.tvplayer.utils.EPUtils;
import com.lorvirel.edu.tvplayer.widget.EduIMediaController;
import com.lorvirel.edu.tvplayer.widget.EduIVideoView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.huan.tvecycler.widget.TvRecyclerView;
import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.Content;
import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.bean.response.User;
import tv.huan.unity.ui.adapter.SpecialVideoAdapter;
import tv.huan.unity.ui.view.HeartLayout;
import tv.huan.unity.ui.view.RoundImageView;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.Log;

public class SpecialVideoFragment extends Fragment implements EduIVideoView.OnEduMediaListener, View.OnClickListener, View.OnKeyListener {

    private static final String TAG = EduPlayerFragment.class.getSimpleName() + " %s";
    private static final String KEY_CONTROLLER_ENABLED = "key_controller_enabled";
    /**
     * Static, so every instance of this fragment shares it; onPostExecute appends one entry per
     * Content and onDestroy clears it, so a new instance starts empty.
     */
    private static ArrayList<MediaBean> playList = new ArrayList<>();
    private EduIVideoView mVideoView;
    private ViewGroup mLoadingView;
    private Dialog mErrorDialog;
    private Dialog mNoPermissionDialog;
    private OnFinishListener mOnFinishListener;
    private PlayerSettings mPlayerSettings;
    /**
     * Whether the media controller takes input; read from the arguments in onAttach, overridden by
     * saved state in onViewCreated, and applied in initView.
     */
    private boolean mEnabled = true;
    private EduIMediaController mMediaController;
    private TvRecyclerView mRecyclerView;
    private SpecialVideoAdapter mSpecialVideoAdapter;
    private LoadVideosAsync mLoadVideosAsync;
    private RoundImageView specialVideoCircleImage;
    private TextView specialVideoCircleName;
    private TextView specialVideoDate;
    private TextView specialVideoIntroduce;
    private RelativeLayout specialVideoHeartAll;
    private ImageView specialVideoHeart;
    private FrameLayout specialVideoLargeLinear;
    private RelativeLayout specialVideoLeft;
    private LinearLayout specialVideoLodding;
    private ImageView videoSmallImg;
    private View lastClickView;
    private View lastSelectView;

    /**
     * These six hold the left pane's size and padding and the video frame's size from just before
     * full screen, so the back key can put them back.
     */
    private int VideoLeftWidth;
    private int VideoLeftHeight;
    private int VideoLeftPaddingLeft;
    private int VideoLeftPaddingTop;
    private int VideoLargeWidth;
    private int VideoLargeHeight;
    private ImageView specialVideoRecycleImg;
    private boolean isFullScreen = false;
    /**
     * Passed to PlayerSettings as the start index in play(); no code in this class assigns it, so
     * it keeps its default of 0.
     */
    private int mPosition;
    private List<Content> datasList;
    /**
     * True until the first list selection, which marks that item with the start icon.
     */
    private boolean isFirstPage = true;
    private LoadHitLike mLoadHitLike;
    private TextView specialVideoFabulous;
    private String contentId;
    /**
     * Static like and count state for the item now shown; dynamicUserInfo loads them from the
     * Content, and a successful like or unlike changes them.
     */
    private static int likeNum;
    private HeartLayout heartLayout;
    private static boolean hitLike;
    /**
     * Position of the current item in datasList and playList; it also indexes the pending like
     * request.
     */
    private int index = 0;
    private TextView specialVideoNodata;
    /**
     * Implemented by the host activity; onAttach picks it up. Every call in this class passes
     * false, both at the end of the list and after the error dialog.
     */
    public interface OnFinishListener {
        void onFinish(boolean toNext);
    }

    public SpecialVideoFragment() {

    }

    /**
     * Builds a MediaBean with a random id from 1000 to 9999 (nextInt(9000) gives 0..8999, plus
     * 1000), so two items can draw the same id.
     */
    public static MediaBean getList(String url, String imageUrl, String name, String isBuy){
        Random r = new Random();
        String id = String.valueOf( r.nextInt(9000)+ 1000);
        return get(id ,url,imageUrl, name, isBuy);
    }

    public static MediaBean get(String id, String url, String imageUrl, String name, String isBuy){
        MediaBean bean = new MediaBean();
        bean.id = id;
        bean.name = name;
        bean.imageUrl = imageUrl;
        bean.playUrl = url;
        bean.isBuy = isBuy;
        return bean;
    }

    /**
     * Same as the three-argument version with the controller enabled.
     */
    public static SpecialVideoFragment create(Context context,String contentId) {
        return create(context, true,contentId);
    }

    /**
     * Puts the controller flag and the theme id into the argument bundle, where onAttach reads
     * them back after the fragment is recreated too.
     */
    public static SpecialVideoFragment create(Context context, boolean isControllerEnabled, String contentId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_CONTROLLER_ENABLED, isControllerEnabled);
        bundle.putString("contentId",contentId);
        return (SpecialVideoFragment) SpecialVideoFragment.instantiate(context, SpecialVideoFragment.class.getName(), bundle);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The listener is only set when the host activity implements the interface; otherwise
        // finish events are dropped.
        if (getActivity() instanceof OnFinishListener) {
            mOnFinishListener = (OnFinishListener) getActivity();
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            mEnabled = bundle.getBoolean(KEY_CONTROLLER_ENABLED, true);
            // This local id only goes to the request; the contentId field later holds the id of
            // the item being played, set by dynamicUserInfo.
            String contentId = bundle.getString("contentId");
            mLoadVideosAsync = new LoadVideosAsync();
            mLoadVideosAsync.execute(contentId);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_special_video, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        // mPlayerSettings must be set before initView, which reads its media list; saved state is
        // restored first for the same reason.
        mPlayerSettings = PlayerSettings.getInstance(getContext());
        if (savedInstanceState != null) {
            mEnabled = savedInstanceState.getBoolean(KEY_CONTROLLER_ENABLED, true);
            if (mPlayerSettings != null) {
                mPlayerSettings.restoreState(savedInstanceState);
            }
        }
        initView(view);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putBoolean(KEY_CONTROLLER_ENABLED, mEnabled);
        if (mPlayerSettings != null) {
            mPlayerSettings.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SpecialVideoFragment");
        // Resumes only a player that has a source loaded, so nothing starts before the list
        // request has supplied media.
        if (mVideoView != null && mVideoView.isInPlaybackState()) {
            mVideoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SpecialVideoFragment");

    }

    @Override
    public void onStop() {
        super.onStop();
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.cancel();
        }
        if (mNoPermissionDialog != null && mNoPermissionDialog.isShowing()) {
            mNoPermissionDialog.cancel();

        }
        // Playback is paused here but not released; onResume starts it again.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Requests still under way are cancelled, so their onPostExecute never runs on a detached
        // fragment.
        if (mLoadVideosAsync != null) {
            mLoadVideosAsync.cancel(true);
        }
        if (mLoadHitLike != null) {
            mLoadHitLike.cancel(true);
        }
        if (mMediaController != null) {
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
        // datasList is the list from the response, so clearing it also empties the adapter's data
        // if the adapter keeps the same list.
        if (this.datasList != null) {
            this.datasList.clear();
        }
        if (playList != null) {
            playList.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onPrepared(EduIVideoView mp) {
        Log.d(TAG, "onPrepared...");
        mLoadingView.setVisibility(View.GONE);
        if (mMediaController != null) {
            mMediaController.hide();
        }
    }

    @Override
    public void onCompletion(EduIVideoView mp) {
        Log.d(TAG, "onCompletion...");
        mLoadingView.setVisibility(View.GONE);
        // Asks PlayerSettings for the entry after the current index; for three items and index 2
        // it returns null, and the host is told to finish.
        MediaBean mediaBean = mPlayerSettings.getNextMedia();
        if (mediaBean != null) {
            mVideoView.playVideoWithBean(mediaBean);
            // The index is read back from PlayerSettings after the switch, so the info panel
            // follows the item the player actually moved to.
            index = mPlayerSettings.getPlayIndex();
            dynamicUserInfo(index);
        } else {
            if (mOnFinishListener != null) {
                mOnFinishListener.onFinish(false);
            }
        }
    }

    @Override
    public void onBufferingUpdate(EduIVideoView mp, int percent) {
    }

    @Override
    public void seekTime(int pos, int time, int duration) {
    }

    @Override
    public void onSeekStart(EduIVideoView mp) {
        Log.d(TAG, "onSeekStart...");
        onBufferingStart(mp);
    }

    @Override
    public void onSeekComplete(EduIVideoView mp) {
        Log.d(TAG, "onSeekComplete...");
        onBufferingEnd(mp);
    }

    @Override
    public boolean onError(EduIVideoView mp, int what, int extra) {
        Log.d(TAG, "onError...what=" + what + ", extra=" + extra);
        mLoadingView.setVisibility(View.GONE);
        showErrorDialog();
        // The dialog is always shown and false is returned to the video view.
        return false;
    }

    @Override
    public boolean onInfo(EduIVideoView mp, int what, int extra) {
        Log.d(TAG, "onInfo...what=" + what + ", extra=" + extra);
        // player info codes: these end buffering, the next ones start it
        switch (what) {
            case 3:
            case 702:
            case 1003:
                onBufferingEnd(mp);
                break;

            case 701:
            case 710:
                onBufferingStart(mp);
                break;

            default:
                break;
        }
        // True is returned for every code, handled or not.
        return true;
    }

    @Override
    public void onNoPermission(EduIVideoView mp, MediaBean bean) {
    }

    private void initView(View root) {
        mLoadingView = (ViewGroup) root.findViewById(R.id.edu_tvplayer_loading);
        mMediaController = (EduIMediaController) root.findViewById(R.id.edu_tvplayer_controller);
        // The controller is given the activity window and the current media list from
        // PlayerSettings; at this point that list may still be from an earlier session, because
        // the request has not returned.
        mMediaController.setWindow(getActivity().getWindow());
        mMediaController.setPlayList(mPlayerSettings.getMediaList());
        mMediaController.setEnabled(mEnabled);
        mMediaController.setIsFull(false);
        mVideoView = (EduIVideoView) root.findViewById(R.id.video_view);
        // Connects controller and video view, so later setIsFull and hide calls on
        // mMediaController affect this player.
        mVideoView.setEduMediaController(mMediaController);

        mRecyclerView = (TvRecyclerView) root.findViewById(R.id.special_video_recycle);
        specialVideoCircleImage = (RoundImageView) root.findViewById(R.id.special_video_circleimg);
        specialVideoCircleName = (TextView) root.findViewById(R.id.special_video_circlename);
        specialVideoDate = (TextView) root.findViewById(R.id.special_video_date);
        specialVideoIntroduce = (TextView) root.findViewById(R.id.special_video_introduce);
        specialVideoHeartAll = (RelativeLayout) root.findViewById(R.id.special_video_heart_all);
        specialVideoHeart = (ImageView) root.findViewById(R.id.special_video_heart);
        specialVideoLargeLinear = (FrameLayout) root.findViewById(R.id.special_video_large_linear);
        specialVideoLeft = (RelativeLayout) root.findViewById(R.id.special_video_left);
        specialVideoLodding = (LinearLayout) root.findViewById(R.id.special_video_lodding_view);
        videoSmallImg = (ImageView) root.findViewById(R.id.video_small_image);
        heartLayout = (HeartLayout) root.findViewById(R.id.special_video_forum_heart);
        this.specialVideoFabulous = (TextView) root.findViewById(R.id.special_video_fabulous);
        this.specialVideoNodata = (TextView) root.findViewById(R.id.special_video_nodata);
        specialVideoLargeLinear.setOnClickListener(this);
        specialVideoLargeLinear.setOnKeyListener(this);
        specialVideoHeartAll.setOnClickListener(this);
        // 是否设置数据尺寸不变
        mRecyclerView.setHasFixedSize(true);
        // 事件交给 App 处理
        mRecyclerView.setInterceptKeyEvent(true);
        // Gap of 35 between list items, passed in both directions.
        mRecyclerView.setSpacingWithMargins(35, 35);

        mSpecialVideoAdapter = new SpecialVideoAdapter(getActivity(), mRecyclerView);
        mRecyclerView.setAdapter(mSpecialVideoAdapter);

        // Selection handles focus highlighting; clicking switches playback to that item.
        mRecyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView tvRecyclerView, View itemView, int position) {
                itemView.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                itemView.setBackgroundColor(Color.TRANSPARENT);

            }

            @Override
            public void onItemSelected(TvRecyclerView tvRecyclerView, View itemView, int position) {
                // The selected item's icon view is kept in specialVideoRecycleImg; onItemClick
                // sets its image before looking up the clicked item's icon again.
                specialVideoRecycleImg = (ImageView) itemView.findViewById(R.id.special_video_recycle_item_img);
                itemView.setBackgroundResource(R.drawable.select_border_focus);
                if(lastSelectView != null){
                    lastSelectView.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                }
                //改变选中状态下的View缩放比例
                itemView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(100).start();
                // Only the first selection after the list loads shows the start icon, and it
                // records that item as lastClickView so the next click can hide the icon.
                if(isFirstPage){
                    specialVideoRecycleImg.setVisibility(View.VISIBLE);
                    specialVideoRecycleImg.setImageResource(R.mipmap.special_list_start);
                    isFirstPage = false;
                    lastClickView = itemView;
                }
                lastSelectView = itemView;
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView tvRecyclerView, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView tvRecyclerView, View itemView, int position) {
                // Clicks do nothing until the request has filled datasList, which also guards
                // playList.get below.
                if(datasList == null || datasList.size() == 0){
                    return;
                }
                // Hides the icon on the previously clicked item, so only one item shows it at a
                // time.
                if(lastClickView != null){
                    lastClickView.findViewById(R.id.special_video_recycle_item_img).setVisibility(View.GONE);
                }
                // index is stored in PlayerSettings too, so onCompletion's getNextMedia continues
                // from the clicked item; for position 2 the next one is 3.
                index = position;
                mPlayerSettings.setPlayIndex(index);
                mVideoView.playVideoWithBean(playList.get(index));
                specialVideoRecycleImg.setImageResource(R.mipmap.special_list_start);
                dynamicUserInfo(position);
                videoSmallImg.setVisibility(View.GONE);

                specialVideoRecycleImg = (ImageView) itemView.findViewById(R.id.special_video_recycle_item_img);
                specialVideoRecycleImg.setVisibility(View.VISIBLE);
                lastClickView = itemView;
            }
        });
    }

    private void initPlayer() {
        // Called from onActivityCreated and again from play(), which first replaces the media list
        // in PlayerSettings.
        mVideoView.setOnEduMediaListener(this);
        // The built-in player plays the current media right away; the other path loads the native
        // player libraries once, then plays.
        if (mPlayerSettings.isAndroidPlayer()) {
            mVideoView.playVideoWithBean(mPlayerSettings.getCurrMedia());
        } else {
            IjkMediaPlayer.loadLibrariesOnce(new IjkLibLoader() {
                @Override
                public void loadLibrary(String libName) {
                    // A library that fails to load only prints its stack trace, and playback is
                    // still attempted.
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

    private void showErrorDialog() {
        // The dialog is built on first use and reused after that; it is not cancelable, so the OK
        // button is the only way out.
        if (mErrorDialog == null) {
            mErrorDialog = EPUtils.createCommonDialog(getActivity(), getString(R.string.edu_tvplayer_load_media_error),
                    getString(R.string.edu_tvplayer_ok_btn), "",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK hides the controller, closes the dialog and tells the host to
                            // finish without moving on.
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

    private void onBufferingStart(EduIVideoView mp) {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void onBufferingEnd(EduIVideoView mp) {
        mLoadingView.setVisibility(View.GONE);
        // Restarts playback that stopped while buffering, so a seek or stall resumes on its own.
        if (!mp.isPlaying()) {
            mp.start();
        }
        if (mMediaController != null) {
            mMediaController.hide();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.special_video_large_linear:
                // Clicks only grow the view; shrinking back happens in onKey on the back key.
                if (!isFullScreen) {
                    // The current sizes and padding are saved before resizing, and onKey restores
                    // them.
                    VideoLeftWidth = specialVideoLeft.getWidth();
                    VideoLeftHeight = specialVideoLeft.getHeight();
                    VideoLeftPaddingLeft = specialVideoLeft.getPaddingLeft();
                    VideoLeftPaddingTop = specialVideoLeft.getPaddingTop();
                    VideoLargeWidth = specialVideoLargeLinear.getWidth();
                    VideoLargeHeight = specialVideoLargeLinear.getHeight();
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int width = dm.widthPixels;
                    int height = dm.heightPixels;
                    //left
                    setLayoutParams(specialVideoLeft, width, height, 0, 0, true);
                    //large
                    setLayoutParams(specialVideoLargeLinear, width, height, 0, 0, false);
                    specialVideoLargeLinear.setBackgroundResource(R.drawable.video_focus);
                    // Heart and list lose focus, so D-pad keys stay on the video frame while it is
                    // full screen.
                    specialVideoHeartAll.setFocusable(false);
                    mRecyclerView.setFocusable(false);
                    isFullScreen = true;
                    videoSmallImg.setVisibility(View.GONE);
                    mMediaController.setIsFull(true);

                }
                break;
            case R.id.special_video_heart_all:

                // hitLike picks the request: type 1 adds a like, type 2 removes it. The id sent is
                // the current item's contentId, and index is captured now, so a reply that comes
                // back after the user has moved on updates the item clicked.
                if (!hitLike) {
                    mLoadHitLike = new LoadHitLike(1,index);
                    mLoadHitLike.execute(this.contentId);
                } else {
                    mLoadHitLike = new LoadHitLike(2,index);
                    mLoadHitLike.execute(this.contentId);
                }
                break;
            default:
                break;
        }
    }

    private void setLayoutParams(View view, int width, int height, int left, int top, boolean isLeft) {
        // The cast expects the view's parent to be a RelativeLayout; any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        if (isLeft) {
            // Only the left pane gets padding; right and bottom are set to 0 and are not restored
            // later.
            view.setPadding(left, top, 0, 0);
        }
        view.setLayoutParams(params);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Handles only key-down on the video frame; up events and other views fall through to
        // false.
        if (event.getAction() == KeyEvent.ACTION_DOWN && view == specialVideoLargeLinear) { //只处理按下事件
            if (keyCode == KeyEvent.KEYCODE_BACK && isFullScreen) { //判断点击是回退建
                // Back in full screen puts back the saved sizes and focus and keeps the fragment
                // open; back when not full screen closes the activity.
                setLayoutParams(specialVideoLeft, VideoLeftWidth, VideoLeftHeight, VideoLeftPaddingLeft, VideoLeftPaddingTop, true);
                setLayoutParams(specialVideoLargeLinear, VideoLargeWidth, VideoLargeHeight, 0, 0, false);
                specialVideoLargeLinear.setBackgroundResource(R.drawable.video_list_selector);
                isFullScreen = false;
                specialVideoHeartAll.setFocusable(true);
                mRecyclerView.setFocusable(true);
                mRecyclerView.setFocusableInTouchMode(true);
                mMediaController.setIsFull(false);
                // The small-window image reappears only when playback is stopped.
                if (!mVideoView.isPlaying()) {
                    videoSmallImg.setVisibility(View.VISIBLE);
                }
                mMediaController.hide();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && !isFullScreen) {
                getActivity().finish();
                return true;
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && isFullScreen) {
                mMediaController.keyLeftAndRight(keyCode);
            } else if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && isFullScreen) {
                mMediaController.keyEnter();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullScreen) {
            }
        }
        return false;
    }


    /**
     * Fills the info panel from datasList at position and loads that item's like state into the
     * static fields; datasList must hold position, or get throws.
     */
    private void dynamicUserInfo(int position) {
        Content mContents = datasList.get(position);
        this.contentId = mContents.getContentId();
        specialVideoIntroduce.setText(mContents.getTitle());
        User user = mContents.getUser();

        likeNum = mContents.getLikeNum();
        hitLike = mContents.isHitLike();
        if (hitLike) {
            specialVideoHeart.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.heart_red));
        } else {
            specialVideoHeart.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.heart_white));
        }
        // A count above zero is shown as a number; 0 or below shows the fabulous string instead.
        if (likeNum > 0) {
            specialVideoFabulous.setText("" + likeNum);
        } else {
            specialVideoFabulous.setText(getString(R.string.fabulous));
        }
        // Without a user, avatar, name and date are hidden; otherwise all three are shown and
        // filled.
        if (user == null) {
            setUserVisible(View.GONE);
        } else {
            setUserVisible(View.VISIBLE);
            Glide.with(App.getContext()).load(user.getPic()).into(specialVideoCircleImage);
            specialVideoCircleName.setText(user.getNickName());
            // A date that fails to format is only logged, so the date text keeps its previous
            // value.
            try {
                String data_time = DateUtils.getDateFormat(user.getCreatedAt());
                specialVideoDate.setText(data_time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    private void setUserVisible(int userVisible) {
        specialVideoCircleImage.setVisibility(userVisible);
        specialVideoCircleName.setVisibility(userVisible);
        specialVideoDate.setVisibility(userVisible);
    }

    public void sendKeyEvent (){
        //生成一个线程
        new Thread() {
            @Override
            public void run() {
                try{
                    //通过 shell 命令发送一个右方向键事件
                    String keyCommand = "input keyevent 22" ;
                    //获取runtime
                    Runtime runtime = Runtime.getRuntime() ;
                    runtime.exec(keyCommand) ;
                }catch (IOException e) {
                    e.printStackTrace() ;
                }
            }
        }.start() ;
    }

    private void play(int mode){
        // Settings are obtained through getInstance, chained and applied in order: software
        // decoding, player type 2, start index mPosition and playList as the media list; the mode
        // then adjusts them.
        PlayerSettings.getInstance(getActivity())
                .setUsingHardwareDecoder(false)
                .setMediaCodecHandleResolutionChange(false)
                .setPlayerType(2)
                .setPlayIndex(mPosition)
                .setMediaList(playList);

        switch (mode) {
            // Mode 0 only switches the player type to 1; modes 1 and 2 keep type 2 with hardware
            // decoding off or on. onPostExecute uses mode 1.
            case 0:
                PlayerSettings.getInstance(App.getContext()).setPlayerType(1);
                break;
            case 1:
                PlayerSettings.getInstance(App.getContext()).setUsingHardwareDecoder(false).setPlayerType(2);
                break;
            case 2:
                PlayerSettings.getInstance(App.getContext()).setUsingHardwareDecoder(true).setPlayerType(2);
                break;
            default:
                break;
        }
        // initPlayer plays the current media under the new settings; the start call then restarts
        // a player already in playback state.
        initPlayer();
        if (mVideoView != null && mVideoView.isInPlaybackState()) {
            mVideoView.start();
        }
    }



/**
 * Inner class, so it reads and writes the fragment's fields and views directly.
 */
class LoadVideosAsync extends AsyncTask<String, Void, DataBean> {

    @Override
    protected DataBean doInBackground(String... params) {
        // params[0] is the theme id passed from onAttach.
        return HuanApi.getInstance().getContentsByThemeId(params[0]);
    }

    @Override
    protected void onPostExecute(DataBean response) {
        specialVideoLodding.setVisibility(View.GONE);
        // A null response, missing data or no contents shows the no-data text and starts no
        // playback; the loading view is hidden in every case.
        if (response == null || response.getData() == null || response.getData().getContents() == null
                || response.getData().getContents().isEmpty()) {
            specialVideoNodata.setText(getResources().getString(R.string.tip_nodata));
            specialVideoNodata.setVisibility(View.VISIBLE);
            return;
        }
        specialVideoNodata.setVisibility(View.GONE);
        Data data = response.getData();
        // datasList and the adapter share one list object, so later setListData changes appear in
        // the adapter's data.
        datasList = data.getContents();
        mSpecialVideoAdapter.setList(datasList);

        // Builds one MediaBean per Content in the same order, so a list position also indexes
        // playList; the last argument is "0" for each.
        if (datasList != null && datasList.size() > 0) {
            for (int i = 0; i < datasList.size(); i++) {
                String videoUrl = datasList.get(i).getUrl();
                String title = datasList.get(i).getTitle();
                String imageUrl = datasList.get(i).getPic();
                playList.add(getList(videoUrl ,imageUrl, title,"0"));
            }
        }

        play(1);
        videoSmallImg.setVisibility(View.GONE);

        mSpecialVideoAdapter.notifyDataSetChanged();
        // Shows the first item's details to match the first entry of playList.
        dynamicUserInfo(0);

        // A synthetic right-key event is sent after the list is filled.
        sendKeyEvent();
        mRecyclerView.invalidate();
    }
}


    /**
     * type 1 sends a like and type 2 removes it; any other value sends nothing and onPostExecute
     * returns early.
     */
    class LoadHitLike extends AsyncTask<String, Void, DataBean> {
        int type;
        int index;

        public LoadHitLike(int type, int position) {
            this.type = type;
            this.index = position;
        }

        @Override
        protected DataBean doInBackground(String... params) {
            if (type == 1) {
                return HuanApi.getInstance().setHitLike(3, params[0]);
            } else if (type == 2) {
                return HuanApi.getInstance().cancelHitLike(3, params[0]);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(DataBean result) {
            // A null result or a result without an error object changes nothing on screen.
            if (result == null || result.getError() == null) {
                return;
            }
            tv.huan.unity.api.bean.response.Error error = result.getError();
            // Error code 0 counts as success; any other code shows the server's info text in a
            // toast and leaves the state as it was.
            if (error.getCode() == 0) {
                if (type == 1) {
                    hitLike = true;
                    // Example: likeNum 4 becomes 5 and shows "5", and a heart animation is added.
                    likeNum++;
                    specialVideoHeart.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.heart_red));
                    specialVideoFabulous.setText("" + likeNum);
                    heartLayout.addHeart(Color.rgb(222, 118, 42));
                    // The new state is written back to the Content at the captured index, so
                    // dynamicUserInfo shows it when that item comes up again.
                    setListData(index,hitLike,likeNum);
                } else {
                    hitLike = false;
                    // Example: likeNum 1 becomes 0, and the fabulous string is shown instead of a
                    // number.
                    likeNum--;
                    specialVideoHeart.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.heart_white));
                    if (likeNum <= 0) {
                        specialVideoFabulous.setText(getString(R.string.fabulous));
                    } else {
                        specialVideoFabulous.setText("" + likeNum);
                    }
                    setListData(index,hitLike,likeNum);
                }
            } else {
                Toast.makeText(getActivity(), error.getInfo(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Updates the Content in place; index must be inside datasList. The set call writes back the
     * same object.
     */
    private void setListData(int index,boolean isHitLike,int likeCount){
        Content mContent = datasList.get(index);
        mContent.setHitLike(isHitLike);
        mContent.setLikeNum(likeCount);
        datasList.set(index,mContent);
    }
}
