/*
 * Shows a topic page. It reads a content id and a single-row or double-row flag from the launching
 * intent, sizes a horizontal grid to one or two rows, and then loads the topic's contents on a
 * background task. When the load returns, it fills the header image, the title and the adapter,
 * moves focus to the first item, and starts an AccessThread with the topic's access list. Clicking
 * an item builds an intent whose target depends on the item's type and contentType, starts it, and
 * reports the page jump through reportPage. A reload button runs the same load again, and
 * onDestroy cancels any load that has not finished.
 */
package tv.huan.unity.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Arrays;
import java.util.List;

import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.Content;
import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.statistic.OrganizeStatistic;
import tv.huan.unity.ui.adapter.CircleSpecialAdapter;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.ui.common.BaseCommon;
import tv.huan.unity.ui.view.ScrollForeverTextView;
import tv.huan.unity.util.AccessThread;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.Futils;
import tv.huan.unity.util.Log;

/**
 * @description: 专题详情
 */

public class CircleSpecialActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CircleSpecialActivity";
    private TextView mSpecialTitle;
    private TvRecyclerView mRecyclerView;
    /**
     * Set only in onPostExecute; the item click listener indexes into it by adapter position, so
     * it must be the same list that was given to mSpecialAdapter.
     */
    private List<Content> contentsList;
    private CircleSpecialAdapter mSpecialAdapter;
    private AccessThread accessThread;
    private int type;
    /**
     * Access strings from the last loaded Data; handed to AccessThread when non-empty and cleared
     * in onDestroy.
     */
    private String[] access;
    /**
     * The most recent load task; each reload replaces it, so onDestroy can only cancel the latest
     * one.
     */
    private LoadContentsAsync mLoadContentsAsync;
    private LinearLayout specialLodding;
    private RelativeLayout specialNodata;
    private TextView reLoadding;
    private TextView errorNodata;
    /**
     * Defaults to true, matching the intent default in initIntent, so a missing extra gives the
     * single-row layout.
     */
    private boolean isSingle = true;
    private String contentId;
    private ImageView mSpecialImage;
    /**
     * Title view of the currently selected item, kept so the next pre-selection can make it
     * unfocusable again.
     */
    private ScrollForeverTextView specialTitle;
    /**
     * Name of the activity the last click opened; reportPage gets it right after startActivity.
     */
    private String toPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_special);
        UMConfigure.setLogEnabled(false);
        // initIntent must run before initView because isSingle decides the grid height and span
        // count, and before the task because contentId is the task's argument.
        initIntent();
        initView();
        mLoadContentsAsync = new LoadContentsAsync();
        // A null or empty contentId makes doInBackground return null, which leads to the no-data
        // view with focus on the reload button.
        mLoadContentsAsync.execute(contentId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    private void initIntent() {
        Intent intent = getIntent();
        isSingle = intent.getBooleanExtra("isSingle", true);
        contentId = intent.getStringExtra("contentId");
    }

    private void reportPage(String toPage) {
        // Records a path from fromPage to toPage, with startTimeReport as the start time and the
        // current time as the end; the first argument is an empty string and the last is 0.
        OrganizeStatistic.getInstance().setAccessPath("", fromPage, toPage, startTimeReport, DateUtils.getNowTime(), 0);
    }

    private void initView() {
        mSpecialTitle = findViewById(R.id.circle_special_title);
        mSpecialImage = findViewById(R.id.circle_special_img_bg);

        specialLodding = findViewById(R.id.circle_special_lodding_view);
        specialNodata = findViewById(R.id.circle_special_nodata);
        reLoadding = findViewById(R.id.re_loadding);
        errorNodata = findViewById(R.id.error_nodata);
        reLoadding.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.circle_special_recycleview);
        //判断单排展示还是双排展示
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height, spanCount;
        // Single-row uses one span with the _dan height, and double-row uses two spans with the
        // other dimension; with a horizontal GridLayoutManager the span count is the number of
        // rows.
        if (isSingle) {
            height = (int) getResources().getDimension(R.dimen.circle_special_recycleview_height_dan);
            spanCount = 1;
        } else {
            height = (int) getResources().getDimension(R.dimen.circle_special_recycleview_height);
            spanCount = 2;
        }
        layoutParams.height = height;
        mRecyclerView.setLayoutParams(layoutParams);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setSelectedItemAtCentered(true);
        mRecyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                RelativeLayout relativeLayout = itemView.findViewById(R.id.circle_special_img_real);
                relativeLayout.setBackgroundResource(R.drawable.select_border_unfocus);
                if (specialTitle != null) {
                    specialTitle.setFocusable(false);
                }
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                RelativeLayout relativeLayout = itemView.findViewById(R.id.circle_special_img_real);
                relativeLayout.setBackgroundResource(R.drawable.select_border_focus);

                // Remembered so that the next onItemPreSelected can turn its focusability back
                // off.
                specialTitle = itemView.findViewById(R.id.circle_special_item_title);
                specialTitle.setFocusable(true);
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // position comes from the adapter, which was given this same list in
                // onPostExecute.
                Content content = contentsList.get(position);
                if (content != null) {
                    int type = content.getType();
                    String title = content.getContentTitle();
                    int contentType = content.getContentType();
                    String contentId = content.getContentId();
                    String url = content.getUrl();
                    String pic = content.getPic();
                    Intent intent = new Intent();
                    // type selects the target screen. For type 1, a circle click is also recorded
                    // through BaseCommon, and contentType chooses the detail, topic-video or info
                    // screen; only contentType 1 to 4 set a target class. Example: type 1 with
                    // contentType 2 opens CircleDetailActivity with hasTag false.
                    if (type == 1) {//玩圈
                        new BaseCommon().setCircleClick(App.getContext(), contentId, title, contentType + "");
                        if (contentType == 1) {//动漫
                            toPage = CircleDetailActivity.class.getSimpleName();
                            intent.setClass(CircleSpecialActivity.this, CircleDetailActivity.class);
                            intent.putExtra("contentId", contentId);
                            intent.putExtra("poster", pic);
                            intent.putExtra("hasTag", true);
                        } else if (contentType == 2) {//儿童故事
                            toPage = CircleDetailActivity.class.getSimpleName();
                            intent.setClass(CircleSpecialActivity.this, CircleDetailActivity.class);
                            intent.putExtra("contentId", contentId);
                            intent.putExtra("poster", pic);
                            intent.putExtra("hasTag", false);
                        } else if (contentType == 3) {//儿童专题
                            toPage = SpecialVideosActivity.class.getSimpleName();
                            intent.setClass(CircleSpecialActivity.this, SpecialVideosActivity.class);
                            intent.putExtra("contentId", contentId);
                            intent.putExtra("poster", pic);
                        } else if (contentType == 4) {//玩圈资讯
                            toPage = CircleInfoActivity.class.getSimpleName();
                            intent.setClass(CircleSpecialActivity.this, CircleInfoActivity.class);
                            intent.putExtra("contentId", contentId);
                            intent.putExtra("poster", pic);
                        }
                    } else if (type == 2) {//话题（新）
                        toPage = TopicActivity.class.getSimpleName();
                        intent.setClass(CircleSpecialActivity.this, TopicActivity.class);
                        intent.putExtra("topicsId", contentId);
                    } else if (type == 3) {//视频，点播全屏播放
                        toPage = FullVideoActivity.class.getSimpleName();
                        intent.setClass(CircleSpecialActivity.this, FullVideoActivity.class);
                        intent.putExtra("videoUrl", url);
                        intent.putExtra("videoTitle", title);
                        intent.putExtra("videoFrom", "home");
                    } else if (type == 5) {//专题
                        // A nested topic reopens this activity with its own contentId. contentType
                        // 1 gives the single-row layout and any other the two-row layout.
                        toPage = CircleSpecialActivity.class.getSimpleName();
                        if (contentType == 1) {//单排专题
                            intent.setClass(CircleSpecialActivity.this, CircleSpecialActivity.class);
                            intent.putExtra("isSingle", true);
                            intent.putExtra("contentId", contentId);
                        } else {//双排专题
                            intent.setClass(CircleSpecialActivity.this, CircleSpecialActivity.class);
                            intent.putExtra("isSingle", false);
                            intent.putExtra("contentId", contentId);
                        }
                    } else if (type == 6) {//全部分类
                        toPage = AllCategoriesActivity.class.getSimpleName();
                        intent.setClass(CircleSpecialActivity.this, AllCategoriesActivity.class);
                        intent.putExtra("contentId", contentId);
                    } else if (type == 4 || type == 7 || type == 9) {//app详情，外连详情，外链施教娱乐站
                        toPage = WebViewActivity.class.getSimpleName();
                        intent.setClass(CircleSpecialActivity.this, WebViewActivity.class);
                        intent.putExtra("url", url);
                    } else {//网页
                        toPage = WebViewActivity.class.getSimpleName();
                        intent.setClass(CircleSpecialActivity.this, WebViewActivity.class);
                        intent.putExtra("url", url);
                    }
                    // startActivity runs first, then reportPage with the toPage name chosen in the
                    // branch above.
                    startActivity(intent);
                    reportPage(toPage);
                }
            }
        });
        mRecyclerView.setSpacingWithMargins(25, 25);
        mSpecialAdapter = new CircleSpecialAdapter(CircleSpecialActivity.this);
        mRecyclerView.setAdapter(mSpecialAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_loadding:
                // A new task object is needed because an AsyncTask instance can be executed only
                // once.
                mLoadContentsAsync = new LoadContentsAsync();
                mLoadContentsAsync.execute(contentId);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels only a task that is still pending or running; a cancelled AsyncTask does not
        // deliver onPostExecute, so it will not touch this activity's views after destroy.
        if ((mLoadContentsAsync != null) && (AsyncTask.Status.FINISHED != mLoadContentsAsync.getStatus())) {
            mLoadContentsAsync.cancel(true);
            mLoadContentsAsync = null;
        }
        access = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the static flag Futils.isOtherCircleSpecial is set, back first opens
        // HomePageTwoActivity; the flag is cleared immediately, so only one back press does this.
        if (Futils.isOtherCircleSpecial) {
            Futils.isOtherCircleSpecial = false;
            Intent intent = new Intent();
            intent.setClass(CircleSpecialActivity.this, HomePageTwoActivity.class);
            startActivity(intent);
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Fetches the topic's contents by subject id off the main thread, while onPreExecute and
     * onPostExecute run on the main thread and switch between the loading, no-data and error
     * views.
     */
    class LoadContentsAsync extends AsyncTask<String, Void, DataBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading view and hides both the no-data layout and its error text, so a
            // reload starts from the loading state.
            specialLodding.setVisibility(View.VISIBLE);
            specialNodata.setVisibility(View.GONE);
            errorNodata.setVisibility(View.GONE);
        }

        @Override
        protected DataBean doInBackground(String... param) {
            // Skips the request for a null or empty id; the null result takes the no-data path in
            // onPostExecute.
            if (param[0] == null || param[0].equals("")) {
                return null;
            }
            return HuanApi.getInstance().getContentsBySubjectId(param[0]);
        }

        @Override
        protected void onPostExecute(DataBean bean) {
            specialLodding.setVisibility(View.GONE);
            // Three outcomes: a null bean shows the no-data layout without the error text and
            // focuses the reload button; a bean with null data or an empty contents list shows the
            // layout with the error text; otherwise the page is filled.
            if (bean != null) {
                if (bean.getData() == null) {
                    //展示无数据布局
                    specialNodata.setVisibility(View.VISIBLE);
                    errorNodata.setVisibility(View.VISIBLE);
                    return;
                }
                Data data = bean.getData();
                String picBg = data.getPicBg();
                access = data.getAccess();
                contentsList = data.getContents();
                // The background, title, type and adapter are updated only when the list has
                // items, so an empty result leaves them as they were.
                if (contentsList != null && contentsList.size() != 0) {
                    type = data.getType();

                    Glide.with(getApplicationContext())
                            .load(picBg)
                            .crossFade()
                            .into(mSpecialImage);

                    mSpecialTitle.setText(data.getTitle());

                    mSpecialAdapter.setList(contentsList, type);
                    mSpecialAdapter.notifyDataSetChanged();

                    // Posted so it runs after the adapter change has been laid out and child 0
                    // exists.
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            View subView0 = mRecyclerView.getChildAt(0);
                            subView0.requestFocus();
                        }
                    });
                    // With no access list, no AccessThread is started; the page is already filled
                    // at this point.
                    if (access == null || access.length == 0) {
                        return;
                    }
                    // Starts a new thread only if none exists or the last one has ended, so
                    // repeated reloads never run two at once.
                    if (accessThread == null || !accessThread.isAlive()) {
                        Log.i(TAG, "access:" + Arrays.toString(access));
                        accessThread = new AccessThread(access);
                        accessThread.start();
                    }
                } else {
                    specialNodata.setVisibility(View.VISIBLE);
                    errorNodata.setVisibility(View.VISIBLE);
                }
            } else {
                specialNodata.setVisibility(View.VISIBLE);
                reLoadding.requestFocus();
            }
        }
    }
}
