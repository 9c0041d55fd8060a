/*
 * Shows one circle's page. LoadContentsAsync fetches its data by contentId off the UI thread, then
 * fills in a title, a background picture and a two-column grid of topics, or switches to a retry
 * or no-data view. The join button reflects isAttention, which the load sets from the server and
 * each click flips before LoadAttentionAsync sends the matching add or cancel request. Choosing a
 * topic opens TopicActivity with the whole topic list and the chosen position. Running tasks are
 * cancelled in onDestroy, and back press reopens HomePageTwoActivity when the shared
 * Futils.isOtherCircleDetails flag is set.
 */
package tv.huan.unity.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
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

import java.io.Serializable;
import java.util.List;

import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.bean.response.Topic;
import tv.huan.unity.db.dao.DetailsHistoryDao;
import tv.huan.unity.statistic.OrganizeStatistic;
import tv.huan.unity.ui.adapter.CircleInfoAdapter;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.ui.common.BaseCommon;
import tv.huan.unity.ui.view.SpecialScrollView;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.Futils;

public class CircleInfoActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {

    private RelativeLayout infoFollow;
    private TextView infoFollowTag;
    private ImageView infoFollowHeart;

    private TextView mInfoTitle;
    private ImageView mInfoImage;
    private RelativeLayout loaddingView;
    private LinearLayout mInfoLodding;
    private RelativeLayout mInfoNodata;
    private TextView errorNodata;
    private TextView reLoadding;
    private TvRecyclerView mRecyclerView;
    private CircleInfoAdapter mInfoAdapter;
    /**
     * Both are overwritten in initIntent with the extras, which may be null. poster is later
     * replaced by the server's cover when that is non-empty.
     */
    private String contentId = "";
    private String poster = "";
    private String title;
    private int type;
    private String circleClassTitle;
    private List<Topic> topicList;
    /**
     * 0 means not joined and any other value means joined. It is written by the load result,
     * flipped by each click on the join button, and read by LoadAttentionAsync to choose the
     * request.
     */
    private int isAttention;
    private LoadAttentionAsync mLoadAttentionAsync;
    private LoadContentsAsync mLoadContentsAsync;
    private SpecialScrollView specialScrollview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_info);
        UMConfigure.setLogEnabled(false);
        // Views are looked up before initIntent starts the load, because execute() runs the task's
        // onPreExecute straight away and that touches them.
        initView();
        initIntent();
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
        contentId = intent.getStringExtra("contentId");
        poster = intent.getStringExtra("poster");
        mLoadContentsAsync = new LoadContentsAsync();
        mLoadContentsAsync.execute(contentId);
    }

    private void initView() {
        specialScrollview = (SpecialScrollView)findViewById(R.id.special_scrollview);
        infoFollow = (RelativeLayout)findViewById(R.id.circle_info_follow);
        infoFollowTag = (TextView)findViewById(R.id.circle_info_follow_tag);
        infoFollowHeart = (ImageView)findViewById(R.id.circle_info_follow_heart);
        infoFollow.setOnFocusChangeListener(this);
        infoFollow.setOnClickListener(this);

        mInfoTitle = (TextView)findViewById(R.id.circle_info_title);
        mInfoImage = (ImageView)findViewById(R.id.circle_info_img_bg);
        loaddingView = (RelativeLayout)findViewById(R.id.circle_info_lodding);
        mInfoLodding = (LinearLayout)findViewById(R.id.circle_info_lodding_view);
        mInfoNodata = (RelativeLayout)findViewById(R.id.circle_info_nodata);
        reLoadding = (TextView)findViewById(R.id.re_loadding);
        errorNodata = (TextView)findViewById(R.id.error_nodata_cirinfo);
        reLoadding.setOnClickListener(this);

        mRecyclerView = (TvRecyclerView)findViewById(R.id.circle_info_recycleview);
        // Two columns laid out vertically, so topics fill rows of two.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {}

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                infoFollow.setFocusable(true);
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {}

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                Intent intent = new Intent(CircleInfoActivity.this, TopicActivity.class);
                // The full list is passed along with the clicked position. The cast to
                // Serializable succeeds at runtime only if the list object returned by getTopics
                // is serializable.
                intent.putExtra("topicsList",(Serializable) topicList);
                intent.putExtra("topicsPosition",position);
                startActivity(intent);
                //访问路径统计
                OrganizeStatistic.getInstance().setAccessPath("",fromPage,TopicActivity.class.getSimpleName(),startTimeReport, DateUtils.getNowTime(),0);
            }
        });
        mRecyclerView.setSpacingWithMargins(25, 25);
        // The adapter starts empty and receives its list only after a successful load.
        mInfoAdapter = new CircleInfoAdapter(this);
        mRecyclerView.setAdapter(mInfoAdapter);

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.circle_info_follow:
                // Four looks: focused or not, joined or not. When unfocused, both states use the
                // same background and differ only in text and heart icon.
                if (hasFocus) {
                    if (isAttention == 0) {
                        infoFollowTag.setText(getResources().getString(R.string.join));
                        infoFollow.setBackgroundResource(R.mipmap.details_join_focus);
                        infoFollowHeart.setImageResource(R.mipmap.details_join_heart);
                    } else {
                        infoFollowTag.setText(getResources().getString(R.string.have_joined));
                        infoFollow.setBackgroundResource(R.mipmap.details_already_join_focus);
                        infoFollowHeart.setImageResource(R.mipmap.details_already_join_heart);
                    }
                }else {
                    if (isAttention == 0) {
                        infoFollowTag.setText(getResources().getString(R.string.join));
                        infoFollow.setBackgroundResource(R.mipmap.details_join_unfocus);
                        infoFollowHeart.setImageResource(R.mipmap.details_join_heart);
                    } else {
                        infoFollowTag.setText(getResources().getString(R.string.have_joined));
                        infoFollow.setBackgroundResource(R.mipmap.details_join_unfocus);
                        infoFollowHeart.setImageResource(R.mipmap.details_already_join_heart);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_info_follow:
                // The flag and label change at once, before the request, so LoadAttentionAsync
                // reads the new value. The background stays as it is until the next focus change.
                if (isAttention == 0) {
                    infoFollowTag.setText(getResources().getString(R.string.have_joined));
                    infoFollowHeart.setImageResource(R.mipmap.details_already_join_heart);
                    isAttention = 1;
                } else {
                    infoFollowTag.setText(getResources().getString(R.string.join));
                    infoFollowHeart.setImageResource(R.mipmap.details_join_heart);
                    isAttention = 0;
                }
                mLoadAttentionAsync = new LoadAttentionAsync();
                mLoadAttentionAsync.execute();
                break;

            case R.id.re_loadding:
                // Retry builds a new task because an AsyncTask instance can execute only once.
                mLoadContentsAsync = new LoadContentsAsync();
                mLoadContentsAsync.execute(contentId);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only unfinished tasks are cancelled. cancel(true) may interrupt the background call, and
        // a cancelled task skips onPostExecute, so its view updates do not run after destroy.
        if(mLoadAttentionAsync != null && AsyncTask.Status.FINISHED != mLoadAttentionAsync.getStatus()){
            mLoadAttentionAsync.cancel(true);
            mLoadAttentionAsync = null;
        }
        if(mLoadContentsAsync != null && AsyncTask.Status.FINISHED != mLoadContentsAsync.getStatus()){
            mLoadContentsAsync.cancel(true);
            mLoadContentsAsync = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Same exit path as the circle detail screen: the shared flag is cleared before
        // HomePageTwoActivity is started, so the jump happens once, then this activity finishes.
        if (Futils.isOtherCircleDetails){
            Futils.isOtherCircleDetails = false;
            Intent intent = new Intent();
            intent.setClass(this, HomePageTwoActivity.class);
            startActivity(intent);
        }
        finish();
        super.onBackPressed();
    }

    class LoadContentsAsync extends AsyncTask<String, Void, DataBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Before each load, only the loading indicator and the content scroll view are
            // visible. No-data, error and their container are hidden, which also resets the page
            // on retry.
            loaddingView.setVisibility(View.GONE);
            mInfoLodding.setVisibility(View.VISIBLE);
            mInfoNodata.setVisibility(View.GONE);
            errorNodata.setVisibility(View.GONE);
            specialScrollview.setVisibility(View.VISIBLE);
        }

        @Override
        protected DataBean doInBackground(String... params) {
            // A null or empty id skips the request and returns null, which onPostExecute handles
            // like a failed request by showing the retry view.
            if (params[0] == null || params[0].equals("")) {
                return null;
            }
            return HuanApi.getInstance().getCircleInfo(params[0]);
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            mInfoLodding.setVisibility(View.GONE);
            // Three outcomes: no response shows the no-data view with focus on retry; a response
            // without data, or with no topics, shows the error text without moving focus;
            // otherwise the content is shown.
            if (dataBean != null) {
                if (dataBean.getData() == null){
                    specialScrollview.setVisibility(View.GONE);
                    loaddingView.setVisibility(View.VISIBLE);
                    mInfoNodata.setVisibility(View.GONE);
                    errorNodata.setVisibility(View.VISIBLE);
                }else {
                    Data data = dataBean.getData();
                    String pic = data.getPic();
                    title = data.getTitle();
                    type = data.getType();
                    circleClassTitle = data.getCircleClassTitle();
                    String cover = data.getCover();
                    // The cover replaces the poster from the intent only when it is non-empty;
                    // otherwise the history entry below keeps the intent's poster.
                    if (!TextUtils.isEmpty(cover)){
                        poster = cover;
                    }
                    // History is written before topics are checked, so a circle whose topic list
                    // is empty is still recorded.
                    DetailsHistoryDao.getInstance(App.getContext()).addHistoryToDB(contentId,title,pic,poster,1, 4,"");
                    isAttention = data.getIsAttention();
                    // Sets only text and heart; the button background follows on the first focus
                    // change.
                    if (isAttention == 0){
                        infoFollowTag.setText(getResources().getString(R.string.join));
                        infoFollowHeart.setImageResource(R.mipmap.details_join_heart);
                    }else {
                        infoFollowTag.setText(getResources().getString(R.string.have_joined));
                        infoFollowHeart.setImageResource(R.mipmap.details_already_join_heart);
                    }

                    topicList = data.getTopics();

                    if (topicList == null || topicList.size() == 0) {
                        specialScrollview.setVisibility(View.GONE);
                        loaddingView.setVisibility(View.VISIBLE);
                        mInfoNodata.setVisibility(View.GONE);
                        errorNodata.setVisibility(View.VISIBLE);
                    }else {
                        Glide.with(getApplicationContext())
                                .load(pic)
                                .crossFade()
                                .into(mInfoImage);
                        mInfoTitle.setText(title);
                        mInfoAdapter.setList(topicList);
                        mInfoAdapter.notifyDataSetChanged();
                        // Posted so it runs after the adapter change is laid out, when the grid
                        // has a first child that can take focus.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mRecyclerView.getChildAt(0).requestFocus();
                            }
                        });
                    }
                }
            } else {
                specialScrollview.setVisibility(View.GONE);
                mInfoNodata.setVisibility(View.VISIBLE);
                loaddingView.setVisibility(View.VISIBLE);
                // Focus moves to the retry text so a single remote key press can reload.
                reLoadding.requestFocus();
            }
        }
    }

    class LoadAttentionAsync extends AsyncTask<String, Void, DataBean> {

        @Override
        protected DataBean doInBackground(String... params) {
            // Runs on a worker thread and reads the isAttention value already flipped by onClick.
            // A value of 1 sends the add request after the BaseCommon setAttent call; any other
            // value sends the cancel request.
            if (isAttention == 1) {
                //添加关注
                new BaseCommon().setAttent(App.getContext(),contentId,title,circleClassTitle);
                return HuanApi.getInstance().setAttentionByUser(1, contentId);
            }else {
                //取消关注
                return HuanApi.getInstance().cancelAttentionByUser(1, contentId);
            }
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            if (dataBean != null) {
                if (dataBean.getError() != null) {
                    tv.huan.unity.api.bean.response.Error error = dataBean.getError();
                    error.getCode();
                }
            }
        }
    }

}
