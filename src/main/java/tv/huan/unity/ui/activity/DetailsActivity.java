/*
 * Shows the detail page of one album: onCreate binds the views and starts a background load by the
 * contentId extra, and on success onPostExecute loads the poster and hands the Data to
 * detailsContent, which shows each of the video, photo, programme, welfare and hot-topic sections
 * only when its list has items. The video and photo bars page five items at a time through a
 * focusable label whose left/right key handling scrolls the list by its own width and rewrites a
 * "begin-end" label through setVideoPage or setPhotoPage. A shared pageKeyReady flag, reset by a
 * handler message 400 ms later, throttles page turns on both bars. Item clicks open other screens,
 * and programme clicks toggle a reservation stored through DetailsProgrammeDao and then notify a
 * tips service by broadcast. onStop cancels an unfinished load and onStart starts it again.
 */
package tv.huan.unity.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.List;

import tv.huan.tvecycler.widget.TvRecyclerView;
import tv.huan.unity.R;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.Activity;
import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.bean.response.Image;
import tv.huan.unity.api.bean.response.Program;
import tv.huan.unity.api.bean.response.Topic;
import tv.huan.unity.api.bean.response.Video;
import tv.huan.unity.db.dao.DetailsProgrammeDao;
import tv.huan.unity.db.table.DetailsProgrammeTable;
import tv.huan.unity.receiver.BroadcastManager;
import tv.huan.unity.ui.adapter.DetailsHottopicsAdapter;
import tv.huan.unity.ui.adapter.DetailsPhotoAlbumAdapter;
import tv.huan.unity.ui.adapter.DetailsProgramAdapter;
import tv.huan.unity.ui.adapter.DetailsVideoAdapter;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.ui.view.DetailsScrollView;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.Futils;

/*
 * 专辑详情页
 */
public class DetailsActivity extends BaseActivity implements View.OnKeyListener {

    /**
     * Log tag, taken from the class's simple name.
     */
    public static final String TAG = DetailsActivity.class.getSimpleName();

    /*
       控件
     */
    private LinearLayout detailsDataLayout;//总布局
    private DetailsScrollView detailsScrollviewLayout;
    private View detailsLoadingView;//加载图
    private TextView detailsNoData;//无数据
    private ImageView detailsPosterImg;//海报图

    private RelativeLayout detailsUpVideoLayout;//视频层
    private ImageView detailsVideoImgLeft;//左箭头
    private ImageView detailsVideoImgRight;//右箭头
    private TextView detailsVideoTextSet;//视频集数
    private TextView detailsVideoTextLeft;//左集数滚动
    private TextView detailsVideoTextRight;//右集数滚动
    private TvRecyclerView mPageRecyclerView;//视频选集

    private RelativeLayout detailsUpPhotoAlbumLayout;//图册层
    private ImageView detailsPhotoImgLeft;//图册左箭头
    private ImageView detailsPhotoImgRight;//图册右箭头
    private TextView detailsPhotoTextset;//图册张数
    private TextView detailsPhotoTextLeft;//图册左张数滚动
    private TextView detailsPhotoTextRight;//图册右张数滚动
    private TvRecyclerView detailsPhotoAlbumRecyclerView;//图册

    private TextView detailsProgrammeText;  //节目单 text
    private TvRecyclerView detailsProgrammeRecyclerView; //节目单列表

    private TextView detailsWelfareText; //福利text
    private LinearLayout detailsWelfareRecycleView; //福利列表

    private TextView detailsHottopicsText; //热点专题text
    private TvRecyclerView detailsHottopicsRecycleView; //热点专题列表

    /*
     * 变量
     */
    String contentId;  //详情页id
    /**
     * Stays true until the first hot-topic item is selected, so the list height is computed at
     * most once.
     */
    private Boolean hottopicsPos = true;  //热点专题高度是否未设置
    private int lastVideoPosition; //上一次视频的位置
    private int lastPosition;  //上一次图册的位置
    /**
     * Height computed for the hot-topic list on its first selection; 0 until then.
     */
    private int httopicsRecycleViewHeight = 0;
    /**
     * Item counts set in detailsContent; the key handlers use them to work out the last page, and
     * getIsLast compares against them.
     */
    private int videoSize = 0; //素材个数
    private int photoSize = 0; //素材个数
    /**
     * Album title from the loaded Data; it is stored as the name of every programme reservation
     * made on this screen.
     */
    private String programTitle; //节目单名称

    /**
     * The five lists stay null until a load succeeds, which is why onKey and onDestroy check them
     * for null.
     */
    private List<Image> imagesList;
    private List<Video> videosList;
    private List<Program> programsList;
    private List<Activity> activitysList;
    private List<Topic> topicsList;

    /*
     * 数据实体
     */
    private Data data;
    /**
     * Written from the background thread in doInBackground and read on the main thread afterwards.
     */
    private DataBean dataBean;

    /*
     * 适配器
     */
    private DetailsVideoAdapter mDetailsVideoAdapter; //视频item
    private DetailsPhotoAlbumAdapter mDetailsPhotoAlbumAdapter; //图册item
    private DetailsProgramAdapter detailsProgramViewAdapter; //节目单item
    private DetailsHottopicsAdapter detailsHottopicsAdapter; //热点专题item

    /*
     * 意图
     */
    private Intent intent;


    /*
     * 获取数据
     */
    private DetailsDatasAsync detailsDatasAsync;  //详情页数据异步请求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        initView();

        intent = getIntent();
        // A missing extra leaves contentId null, and the background task then returns null without
        // a request, so the no-data view is shown.
        contentId = intent.getStringExtra("contentId"); //获取上个页面传递的ID

        // Kept in a field so that onStart does not start a second load: onStart runs right after
        // onCreate, sees the field set, and skips.
        detailsDatasAsync = new DetailsDatasAsync(); //网络请求
        detailsDatasAsync.execute(contentId);
    }

    private void initView() {   //跟定义绑定

        detailsDataLayout = (LinearLayout) findViewById(R.id.details_data_layout);

        /*
         * 外层滚动布局
         */
        detailsScrollviewLayout = (DetailsScrollView) findViewById(R.id.details_scrollview_layout);
        // Starts the outer scroll view at its top edge.
        detailsScrollviewLayout.fullScroll(View.FOCUS_UP);

        detailsLoadingView = findViewById(R.id.details_loadding_view);
        detailsNoData = (TextView) findViewById(R.id.details_nodata);

        /*
         * 海报图
         */
        detailsPosterImg = (ImageView) findViewById(R.id.details_film_posterimg);
        // 获取屏幕分辨率
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        // 设置海报图大小
        RelativeLayout.LayoutParams posterParsams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Sizes the poster to the full pixel width and height of the default display, so it covers
        // the whole screen behind the content.
        posterParsams.height = h_screen;
        posterParsams.width = w_screen;
        detailsPosterImg.setLayoutParams(posterParsams);

        /*
         * 上层视频bar
         */
        detailsUpVideoLayout = (RelativeLayout) findViewById(R.id.details_up_video);
        detailsVideoImgLeft = (ImageView) findViewById(R.id.details_video_img_left);
        detailsVideoImgRight = (ImageView) findViewById(R.id.details_video_img_right);
        detailsVideoTextSet = (TextView) findViewById(R.id.details_video_textset);
        // The page label receives the D-pad keys itself; onKey pages the video list from it.
        detailsVideoTextSet.setOnKeyListener(this);
        detailsVideoTextLeft = (TextView) findViewById(R.id.details_video_text_left);
        detailsVideoTextRight = (TextView) findViewById(R.id.details_video_text_right);
        mPageRecyclerView = (TvRecyclerView) findViewById(R.id.details_video_recycler);
        mPageRecyclerView.setHasFixedSize(true);
        mPageRecyclerView.setInterceptKeyEvent(true);
        // Installs the focus and item callbacks now, before any adapter exists; they only read
        // fields that detailsContent fills later.
        detailsVideoRecycleViewItemListener(); //视频item监听
        mPageRecyclerView.setSpacingWithMargins(20, 20);

        /*
         *上层素材bar
         */
        detailsUpPhotoAlbumLayout = (RelativeLayout) findViewById(R.id.details_up_photo_album);
        detailsPhotoImgLeft = (ImageView) findViewById(R.id.details_photo_img_left);
        detailsPhotoImgRight = (ImageView) findViewById(R.id.details_photo_img_right);
        detailsPhotoTextset = (TextView) findViewById(R.id.details_photo_textset);
        detailsPhotoTextset.setOnKeyListener(this);
        detailsPhotoTextLeft = (TextView) findViewById(R.id.details_photo_text_left);
        detailsPhotoTextRight = (TextView) findViewById(R.id.details_photo_text_right);

        detailsPhotoAlbumRecyclerView = (TvRecyclerView) findViewById(R.id.details_viewpager_photo_album);
        detailsPhotoAlbumRecyclerView.setHasFixedSize(true);
        detailsPhotoAlbumRecyclerView.setInterceptKeyEvent(true);
        detailsPhotoAlbumRecyclerView.setSpacingWithMargins(20, 20);
        detailsPhotoAlbumRecyclerViewItemListener(); //图册item监听

        /*
         * 节目单
         */
        detailsProgrammeText = (TextView) findViewById(R.id.details_programme);
        detailsProgrammeRecyclerView = (TvRecyclerView) findViewById(R.id.details_programme_recyclerview);
        detailsProgrammeRecyclerView.setHasFixedSize(true);
        detailsProgrammeRecyclerView.setInterceptKeyEvent(true);
        detailsProgrammeRecyclerView.setSpacingWithMargins(20, 20);
        detailsProgrammeRecyclerViewItemListener(); //节目单item监听

        /*
         * 福利
         */
        detailsWelfareText = (TextView) findViewById(R.id.details_welfare_text);
        detailsWelfareRecycleView = (LinearLayout) findViewById(R.id.details_welfare);

        /*
         * 热点专题
         */
        detailsHottopicsText = (TextView) findViewById(R.id.details_hottopics_txt);
        detailsHottopicsRecycleView = (TvRecyclerView) findViewById(R.id.details_recyclerview_hottopics);
        detailsHottopicsRecycleView.setSpacingWithMargins(25, 20);
        setDetailsHottopicsRecycleViewItemListener(); //热点专题item监听
    }

    /**
     * Builds one focusable image per welfare item from the first size entries of activitysList, so
     * size must not exceed that list's length; detailsContent caps it at 6. Each image takes the
     * container's height as read at call time, and removeAllViews first keeps a repeated load from
     * stacking a second set of images.
     */
    private void addWelfareGroupImage(int size) { //福利图
        Log.e(TAG, "addGroupImage==activitysList=" + activitysList);
        int height = detailsWelfareRecycleView.getHeight();
        detailsWelfareRecycleView.removeAllViews();
        for (int i = 0; i < size; i++) {

            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 20;
            lp.height = height;
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(true);
            imageView.setBackgroundResource(R.drawable.video_list_selector);

            // Copied into final locals so the click listener below captures the values of this
            // item rather than reading the list later.
            final int skipType = activitysList.get(i).getType();
            final int themeType = activitysList.get(i).getThemeType();
            final String skipUrl = activitysList.get(i).getUrl();
            final String activityContentId = activitysList.get(i).getContentId();
            String imgUrl = activitysList.get(i).getPic();

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    welfareItemOnClick(skipType, themeType, activityContentId, skipUrl);
                }
            });
            Glide.with(getApplicationContext())
                    .load(imgUrl)
                    .into(imageView);
            detailsWelfareRecycleView.addView(imageView);

        }
    }

    //福利跳转设置
    private void welfareItemOnClick(int skipType, int themeType, String contentId, String url) {

        // Builds an empty intent and only gives it a target class for the recognised item types;
        // the component check at the end decides whether anything starts.
        Log.e(TAG, "welfareItemOnClick==" + skipType + "  " + themeType + " " + contentId + " " + url);
        Intent welfareIntent = new Intent();

        // Only type 5, which opens an album by contentId, and type 9, which opens a web page by
        // url, set a target screen here; other items open nothing.
        if (skipType == 5) {
            if (themeType == 1) {//一键专辑
                welfareIntent.setClass(this, SpecialActivity.class);
            } else if (themeType == 2) {//明星专辑
                welfareIntent.setClass(this, SpecialActivity.class);
            } else if (themeType == 3) {//视频专辑
                welfareIntent.setClass(this, SpecialVideoActivity.class);
            }

            // For type 5 the id is attached even when themeType matched none of the three values;
            // no class is set in that case, so nothing opens.
            welfareIntent.putExtra("contentId", contentId);
        } else if (skipType == 9) { //网页
            welfareIntent.setClass(this, WebViewActivity.class);
            welfareIntent.putExtra("url", url);
        }

        // getComponent stays null when no class was set, for example skipType 7, or skipType 5
        // with themeType 4, and the click then does nothing.
        if (welfareIntent.getComponent() != null) {
            startActivity(welfareIntent);
        }
    }

    /*
     * 网络请求 View效果设置
     */
    private void detailsContent(Data data) {

        programsList = data.getPrograms();
        videosList = data.getVideos();
        activitysList = data.getActivitys();
        topicsList = data.getTopics();
        imagesList = data.getImages();

        // The first video gets focus through a posted request, because the adapter has not yet
        // laid out its children.
        if (hasData(videosList)) {
            detailsUpVideoLayout.setVisibility(View.VISIBLE);

            mDetailsVideoAdapter = new DetailsVideoAdapter(this, videosList, mPageRecyclerView);
            mPageRecyclerView.setAdapter(mDetailsVideoAdapter);
            setItemFirstFocus(mPageRecyclerView);
            detailsVideoTextSet.setFocusable(true);
            videoSize = videosList.size();
            // Five or fewer videos fit on one page, so the page label and its arrows and scroll
            // texts are hidden; for example 5 videos give one page, 6 give two.
            if (videoSize <= 5) {
                detailsVideoTextSet.setVisibility(View.INVISIBLE);
                detailsVideoImgLeft.setVisibility(View.INVISIBLE);
                detailsVideoImgRight.setVisibility(View.INVISIBLE);
                detailsVideoTextLeft.setVisibility(View.INVISIBLE);
                detailsVideoTextRight.setVisibility(View.INVISIBLE);
            }

        } else {
            detailsUpVideoLayout.setVisibility(View.GONE);
            if (hasData(imagesList)) {
                setItemFirstFocus(detailsPhotoAlbumRecyclerView);
            } else if (hasData(programsList)) {
                detailsWelfareRecycleView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (detailsWelfareRecycleView.getChildAt(0) != null) {
                            detailsWelfareRecycleView.getChildAt(0).requestFocus();
                        }
                    }
                });
            } else if (hasData(topicsList)) {
                setItemFirstFocus(detailsHottopicsRecycleView);
            }
        }

        if (hasData(imagesList)) {
            detailsUpPhotoAlbumLayout.setVisibility(View.VISIBLE);
            detailsPhotoTextset.setFocusable(true);

            mDetailsPhotoAlbumAdapter = new DetailsPhotoAlbumAdapter(this, imagesList, detailsPhotoAlbumRecyclerView);
            detailsPhotoAlbumRecyclerView.setAdapter(mDetailsPhotoAlbumAdapter);

            photoSize = imagesList.size();
            // Same one-page rule as for videos: five or fewer photos hide the photo paging
            // controls.
            if (photoSize <= 5) {
                detailsPhotoTextset.setVisibility(View.INVISIBLE);
                detailsPhotoImgLeft.setVisibility(View.INVISIBLE);
                detailsPhotoImgRight.setVisibility(View.INVISIBLE);
                detailsPhotoTextLeft.setVisibility(View.INVISIBLE);
                detailsPhotoTextRight.setVisibility(View.INVISIBLE);
            }
        } else {
            detailsUpPhotoAlbumLayout.setVisibility(View.GONE);
        }

        if (hasData(programsList)) {
            detailsProgrammeText.setVisibility(View.VISIBLE);
            detailsProgrammeRecyclerView.setVisibility(View.VISIBLE);
            detailsProgramViewAdapter = new DetailsProgramAdapter(this, programsList, detailsProgrammeRecyclerView);
            detailsProgrammeRecyclerView.setAdapter(detailsProgramViewAdapter);
        } else {
            detailsProgrammeText.setVisibility(View.GONE);
            detailsProgrammeRecyclerView.setVisibility(View.GONE);
        }

        if (hasData(activitysList)) {
            detailsWelfareText.setVisibility(View.VISIBLE);
            detailsWelfareRecycleView.setVisibility(View.VISIBLE);

            // At most six welfare images are shown; 9 activities become 6 images, 3 stay 3.
            int activitySize = activitysList.size();
            if (activitySize >= 6) {
                activitySize = 6;
            }
            addWelfareGroupImage(activitySize);
        } else {
            detailsWelfareText.setVisibility(View.GONE);
            detailsWelfareRecycleView.setVisibility(View.GONE);
        }

        if (hasData(topicsList)) {
            detailsHottopicsText.setVisibility(View.VISIBLE);
            detailsHottopicsRecycleView.setVisibility(View.VISIBLE);
            detailsHottopicsAdapter = new DetailsHottopicsAdapter(this, topicsList, detailsHottopicsRecycleView);
            detailsHottopicsRecycleView.setAdapter(detailsHottopicsAdapter);
        } else {
            detailsHottopicsText.setVisibility(View.GONE);
            detailsHottopicsRecycleView.setVisibility(View.GONE);
        }
    }

    //判断列表是否有数据
    private Boolean hasData(List<?> listDate) {
        if (listDate != null && listDate.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    //获取焦点
    private void setItemFirstFocus(final TvRecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView.getChildAt(0) != null) {
                        Log.e(TAG, "requestFocus===");
                        recyclerView.getChildAt(0).requestFocus();
                    }
                }
            });
        }
    }

    //View焦点监听的，为实现向左右时，向左右滚动文字
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled, so each press turns at most one page; returning true
        // consumes the key and keeps focus on the label, returning false lets normal focus
        // movement go on.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (v.getId() == R.id.details_photo_textset) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {//分页的左键
                    // On the first page, or within 400 ms of the previous turn, left is swallowed
                    // without scrolling.
                    if (currentPhotoPage == 1 || !pageKeyReady) {
                        return true;
                    }
                    pageKeyReady = false;
                    // Blocks further page turns until the handler runs 400 ms later; the flag is
                    // shared with the video bar, so a photo turn also blocks a video turn.
                    handler.sendEmptyMessageDelayed(1, 400);
                    setPhotoPage(KeyEvent.KEYCODE_DPAD_LEFT);
                    // Scrolling by exactly the list's width moves it one page, matching the page
                    // number that setPhotoPage has just changed.
                    detailsPhotoAlbumRecyclerView.smoothScrollBy(-detailsPhotoAlbumRecyclerView.getWidth(), 0);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {//分页的右键
                    // With no photos there is no page count to compute, so the key is not
                    // consumed.
                    if (photoSize == 0) {
                        return false;
                    }
                    // Page count is photoSize divided by 5 rounded up: 10 photos give 2 pages, 12
                    // give 12/5 + 1 = 3.
                    int page = 0;
                    if (photoSize % 5 == 0) {
                        page = photoSize / 5;
                    } else {
                        page = photoSize / 5 + 1;
                    }
                    // On the last page right is still consumed but scrolls nothing, so focus does
                    // not leave the label.
                    if (currentPhotoPage != page) {
                        if (!pageKeyReady) {
                            return true;
                        }
                        pageKeyReady = false;
                        handler.sendEmptyMessageDelayed(1, 400);
                        setPhotoPage(KeyEvent.KEYCODE_DPAD_RIGHT);
                        detailsPhotoAlbumRecyclerView.smoothScrollBy(detailsPhotoAlbumRecyclerView.getWidth(), 0);
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // With no photos, focus is put back on the label and the key is passed on.
                    if (imagesList == null || imagesList.size() == 0) {
                        detailsPhotoTextset.requestFocus();//控制焦点不能向下走
                        return false;
                    }
                    // On the first page, down goes to the first photo; on later pages a posted
                    // request focuses the attached child at index 1.
                    if (currentPhotoPage == 1) {
                        setItemFirstFocus(detailsPhotoAlbumRecyclerView);
                        return false;
                    }
                    detailsPhotoAlbumRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (detailsPhotoAlbumRecyclerView.getChildAt(1) != null) {
                                detailsPhotoAlbumRecyclerView.getChildAt(1).requestFocus();
                            }
                        }
                    });
                }
                return false;
            } else if (v.getId() == R.id.details_video_textset) {

                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {//分页的左键
                    // On the first page left does nothing, but the key is still consumed below so
                    // focus stays on the label.
                    if (currentPage == 1) {

                    } else {
                        if (!pageKeyReady) {
                            return true;
                        }
                        pageKeyReady = false;
                        handler.sendEmptyMessageDelayed(1, 400);
                        setVideoPage(KeyEvent.KEYCODE_DPAD_LEFT);
                        mPageRecyclerView.smoothScrollBy(-mPageRecyclerView.getWidth(), 0);
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {//分页的右键
                    if (videoSize == 0) {
                        return false;
                    }
                    // Same rounding as for photos: 7 videos give 7/5 + 1 = 2 pages, 15 give 3.
                    int page = 0;
                    if (videoSize % 5 == 0) {
                        page = videoSize / 5;
                    } else {
                        page = videoSize / 5 + 1;
                    }
                    if (currentPage != page) {
                        if (!pageKeyReady) {
                            return true;
                        }
                        pageKeyReady = false;
                        handler.sendEmptyMessageDelayed(1, 400);
                        setVideoPage(KeyEvent.KEYCODE_DPAD_RIGHT);
                        mPageRecyclerView.smoothScrollBy(mPageRecyclerView.getWidth(), 0);
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // With no videos down is not handled here and normal focus search decides
                    // where focus goes.
                    if (videosList == null || videosList.size() == 0) {
                        return false;
                    }
                    if (currentPage == 1) {
                        setItemFirstFocus(mPageRecyclerView);
                        return false;
                    }
                    // Later pages focus the attached child at index 1 after layout, as the photo
                    // branch does; the key is still passed on.
                    mPageRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mPageRecyclerView.getChildAt(1) != null) {
                                mPageRecyclerView.getChildAt(1).requestFocus();
                            }
                        }
                    });
                    return false;
                }
            }
        }
        return false;
    }

    //不可获取焦点
    private void notPhotoFocus() {
        detailsVideoTextSet.setFocusable(false);
        detailsPhotoTextset.setFocusable(false);
        mPageRecyclerView.setFocusable(false);
    }

    /**
     * Called from the video list's isFocus callback; the video label becomes focusable again when
     * a video item is selected.
     */
    private void notFocus() {
        detailsVideoTextSet.setFocusable(false);
    }

    private void Focus() {
        detailsVideoTextSet.setFocusable(true);
    }

    /**
     * Page-turn throttle shared by both bars; cleared by the key handlers and set back by the
     * handler below.
     */
    boolean pageKeyReady = true;
    /**
     * Created on the main thread, so it runs there; it ignores the message content, and any
     * message, here always what 1 after 400 ms, re-enables page turns.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pageKeyReady = true;
        }
    };

    /**
     * One-based page numbers of the video and photo bars; they move by one per page turn and set
     * the label text.
     */
    private int currentPage = 1;
    private int currentPhotoPage = 1;

    private void detailsVideoRecycleViewItemListener() {
        // setTextPage receives a key code, not a page number, and forwards it to setVideoPage.
        mPageRecyclerView.setOnFocusIsNot(new TvRecyclerView.OnFocusIsNot() {
            @Override
            public void isFocus() {
                notFocus();
            }

            @Override
            public void setTextPage(int page) {
                setVideoPage(page);
            }

            @Override
            public boolean getIsLast() {
                // True when the last selected video is the final one, e.g. with 7 videos when
                // lastVideoPosition is 6.
                return videoSize - 1 == lastVideoPosition;
            }
        });
        mPageRecyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                lastVideoPosition = position;
                Focus();
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // Passes only the clicked index through the intent; the whole loaded Data is
                // handed over through Futils.data before the player starts.
                Intent intent = new Intent(DetailsActivity.this, FullVideoActivity.class);
                intent.putExtra("videoPosition", position);
                Futils.data = data;
                startActivity(intent);
            }
        });
    }

    private void detailsPhotoAlbumRecyclerViewItemListener() {
        detailsPhotoAlbumRecyclerView.setOnFocusIsNot(new TvRecyclerView.OnFocusIsNot() {
            @Override
            public void isFocus() {
                notPhotoFocus();
            }

            @Override
            public void setTextPage(int page) {
                setPhotoPage(page);
            }

            @Override
            public boolean getIsLast() {
                // True when the last selected photo is the final one, e.g. with 12 photos when
                // lastPosition is 11.
                return photoSize - 1 == lastPosition;
            }
        });
        detailsPhotoAlbumRecyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                mPageRecyclerView.setFocusable(true);
                detailsPhotoTextset.setFocusable(true);
                lastPosition = position;
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                Intent intent = new Intent(DetailsActivity.this, AtlasActivity.class);
                // The cast needs the list object from Data to be Serializable, since the whole
                // list travels in the intent together with the clicked index.
                intent.putExtra("imagesList", (Serializable) imagesList);
                intent.putExtra("pictureIndex", position);
                startActivity(intent);
            }
        });
    }

    //判断节目单是否预约了
    private boolean isProgramOrder(String stationCode, String programStartTime) {

        long time = DateUtils.getTimeInMillis(programStartTime);
        List<DetailsProgrammeTable> orderProgramList = DetailsProgrammeDao.getInstance(this).getOrderProgramList();

        if (orderProgramList != null && orderProgramList.size() > 0) {
            for (int i = 0; i < orderProgramList.size(); i++) {
                DetailsProgrammeTable detailsProgrammeTable = orderProgramList.get(i);
                if (detailsProgrammeTable.getChannelCode().equals(stationCode) && time == DateUtils.getTimeInMillis(detailsProgrammeTable.getProgramStartTime())) {
                    return true;
                }
            }
        }
        return false;
    }

    //节目单点击预约
    private void detailsProgrammeRecyclerViewItemListener() {
        detailsProgrammeRecyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {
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
                // Reads the programme by the clicked position in programsList, so list order must
                // match the adapter's item order.
                Program programInfo = programsList.get(position);
                String stationCode = programInfo.getChannelCode();
                String stationName = programInfo.getChannelName();
                String programStartTime = programInfo.getProgramStartTime();
                String programEndTime = programInfo.getProgramEndTime();
                // The subscribe icon inside the clicked row, updated by setOrderProgramme when the
                // change succeeds.
                ImageView imageView = (ImageView) itemView.findViewById(R.id.details_item_programme_subscribe);

                setOrderProgramme(imageView, stationCode, stationName, programStartTime, programEndTime);
            }
        });
    }

    /**
     * Toggles one reservation: if isProgramOrder finds it, it is deleted, otherwise it is added
     * with the album title as its name. In both cases a DAO result of 1 counts as success, which
     * swaps the row icon and broadcasts to the tips service; any other result only shows a failure
     * toast.
     */
    private void setOrderProgramme(ImageView imageView, String stationCode, String programChannelName, String programStartTime, String programEndTime) {
        //判断是否预约
        boolean isOrder = isProgramOrder(stationCode, programStartTime);

        if (isOrder) {//取消预约
            Log.e(TAG, "取消预约");
            int cancleOrderResult = DetailsProgrammeDao.getInstance(getApplicationContext()).delOrderProgramFromDB(stationCode, programStartTime);
            if (cancleOrderResult == 1) {
                Toast.makeText(DetailsActivity.this, R.string.details_cancle_order_ok, Toast.LENGTH_SHORT).show();
                imageView.setImageResource(R.mipmap.details_subscribe);
                BroadcastManager.sendBroadcastToTipsService(getApplicationContext());
            } else {
                Toast.makeText(DetailsActivity.this, R.string.details_cancle_order_failure, Toast.LENGTH_SHORT).show();
            }

        } else {//添加预约
            Log.e(TAG, "添加预约");
            int orderResult = DetailsProgrammeDao.getInstance(getApplicationContext()).putOrderProgramToDB(stationCode, programChannelName, programTitle, programStartTime);

            if (orderResult == 1) {
                Toast.makeText(DetailsActivity.this, R.string.details_order_ok, Toast.LENGTH_SHORT).show();
                imageView.setImageResource(R.mipmap.details_already_subscribe);
                BroadcastManager.sendBroadcastToTipsService(getApplicationContext());
            } else {
                Toast.makeText(DetailsActivity.this, R.string.details_order_failure, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setDetailsHottopicsRecycleViewItemListener() {
        detailsHottopicsRecycleView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // Runs once, on the first selection; the list height is only set if that first
                // selected item is at position 0 or 1.
                if (hottopicsPos) {
                    if (0 == position || 1 == position) {
                        int topicsSize = topicsList.size();
                        int hottopicsHigh = itemView.getHeight();
                        if (topicsSize == 1) {
                            // Worked sizes: one topic with 200 px items gives 205; five topics
                            // give 5 * 200 / 2 + 200 = 700, the division being integer.
                            httopicsRecycleViewHeight = hottopicsHigh + 5;
                        } else {
                            httopicsRecycleViewHeight = (topicsSize * hottopicsHigh / 2) + hottopicsHigh;
                        }
                        LinearLayout.LayoutParams topicspParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        topicspParams.height = httopicsRecycleViewHeight;
                        detailsHottopicsRecycleView.setLayoutParams(topicspParams);
                    }
                }
                // Cleared after the first selection whatever its position, so later selections
                // never resize the list.
                hottopicsPos = false;
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                Intent topicsIntent = new Intent(DetailsActivity.this, TopicActivity.class);
                topicsIntent.putExtra("topicsList", (Serializable) topicsList);
                topicsIntent.putExtra("topicsPosition", position);
                startActivity(topicsIntent);
            }
        });
    }

    /**
     * Key code in, label out: left lowers currentPage but not below 1, right raises it without a
     * bound (callers check the last page first), and any other value only refreshes the label. The
     * label is begin = (page - 1) * 5 + 1 to end = min(page * 5, videoSize); with 12 videos page 3
     * reads "11-12" and hides the right scroll text.
     */
    public void setVideoPage(int page) {
        if (page == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (currentPage != 1) {
                currentPage--;
            }
        } else if (page == KeyEvent.KEYCODE_DPAD_RIGHT) {
            currentPage++;
        }
        // The left text is hidden on page 1 and shown on reaching page 2; on later pages it is
        // left as it is, already visible.
        if (currentPage == 1) {
            detailsVideoTextLeft.setVisibility(View.INVISIBLE);
        } else if (currentPage == 2) {
            detailsVideoTextLeft.setVisibility(View.VISIBLE);
        }

        int beginSize = (currentPage - 1) * 5 + 1;
        int endSize = currentPage * 5;
        if (endSize >= videoSize) {
            endSize = videoSize;
            detailsVideoTextRight.setVisibility(View.INVISIBLE);
        } else {
            detailsVideoTextRight.setVisibility(View.VISIBLE);
        }
        detailsVideoTextSet.setText(beginSize + "-" + endSize);
    }

    /**
     * Same label rule as setVideoPage for the photo bar, except that left lowers currentPhotoPage
     * with no floor here; the onKey path checks for page 1 before calling. With 8 photos, page 2
     * reads "6-8".
     */
    public void setPhotoPage(int page) {
        if (page == KeyEvent.KEYCODE_DPAD_LEFT) {
            currentPhotoPage--;
        } else if (page == KeyEvent.KEYCODE_DPAD_RIGHT) {
            currentPhotoPage++;
        }
        if (currentPhotoPage == 1) {
            detailsPhotoTextLeft.setVisibility(View.INVISIBLE);
        } else if (currentPhotoPage == 2) {
            detailsPhotoTextLeft.setVisibility(View.VISIBLE);
        }

        int beginSize = (currentPhotoPage - 1) * 5 + 1;
        int endSize = currentPhotoPage * 5;
        if (endSize >= photoSize) {
            endSize = photoSize;
            detailsPhotoTextRight.setVisibility(View.INVISIBLE);
        } else {
            detailsPhotoTextRight.setVisibility(View.VISIBLE);
        }
        detailsPhotoTextset.setText(beginSize + "-" + endSize);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A load that onStop cancelled starts again when the screen is shown again.
        if (detailsDatasAsync == null) {
            detailsDatasAsync = new DetailsDatasAsync();
            detailsDatasAsync.execute(contentId);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cancel(true) interrupts the request. A cancelled task calls onCancelled instead of
        // onPostExecute, so views are not filled after the screen stops. The field is cleared so
        // that onStart starts the load again.
        if (detailsDatasAsync != null && AsyncTask.Status.FINISHED != detailsDatasAsync.getStatus()) {
            detailsDatasAsync.cancel(true);
            detailsDatasAsync = null;
        }
    }

    /*
     *网络请求
     */
    class DetailsDatasAsync extends AsyncTask<String, Void, DataBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Makes the content layout visible while the request is in progress; onPostExecute
            // hides it again if the load fails.
            detailsDataLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected DataBean doInBackground(String... params) {

            // TextUtils.isEmpty treats both null and "" as empty, so no request is made and the
            // no-data view follows.
            if (TextUtils.isEmpty(params[0])) {
                return null;
            } else {
                // Runs on the background thread; the result is also kept in the activity's
                // dataBean field.
                dataBean = HuanApi.getInstance().getGroupInfoAll(params[0]);
                Log.e(TAG, "dataBean==" + dataBean);
                return dataBean;
            }
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {

            // Both the bean and its data must be present; otherwise the loading view is hidden and
            // only the no-data text is shown.
            if (dataBean != null && dataBean.getData() != null) {
                detailsLoadingView.setVisibility(View.INVISIBLE);
                detailsDataLayout.setVisibility(View.VISIBLE);

                data = dataBean.getData();
                Glide.with(getApplicationContext())
                        .load(data.getPic())
                        .into(detailsPosterImg);

                // Stored before detailsContent so that any reservation made later uses this
                // album's title.
                programTitle = data.getTitle();
                detailsContent(data);

            } else {
                detailsLoadingView.setVisibility(View.INVISIBLE);
                detailsNoData.setVisibility(View.VISIBLE);
                detailsDataLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Empties each list that the load filled; the null checks cover a load that never finished
        // or failed, which leaves the lists unset.
        super.onDestroy();
        if (videosList != null) {
            videosList.clear();
        }
        if (imagesList != null) {
            imagesList.clear();
        }
        if (programsList != null) {
            programsList.clear();
        }
        if (activitysList != null) {
            activitysList.clear();
        }
        if (topicsList != null) {
            topicsList.clear();
        }
    }
}
