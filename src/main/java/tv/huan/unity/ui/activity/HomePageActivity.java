/*
 * Home screen of a TV app that fetches home data in the background and fills two focusable lists,
 * recommended items and hot topics, plus two image buttons for reservations and messages.
 * Selecting a list item scales it up and shrinks the item selected before it. Clicking an item
 * writes its title and type label into a shared StatisticBean, then routes by the item's numeric
 * type to a circle, topic, video, web or special page. The back key is intercepted to show a quit
 * confirmation dialog.
 */
package tv.huan.unity.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.List;

import tv.huan.tvecycler.widget.TvRecyclerView;
import tv.huan.unity.R;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.bean.response.Hot;
import tv.huan.unity.api.bean.response.Recommand;
import tv.huan.unity.receiver.NetReceiver;
import tv.huan.unity.statistic.OrganizeStatistic;
import tv.huan.unity.statistic.StatisticBean;
import tv.huan.unity.ui.adapter.HomeRecommendedAdapter;
import tv.huan.unity.ui.adapter.HomeTopicAdapter;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.ui.view.QuitDialog;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.Log;
import tv.huan.unity.util.SharedPreferencesUtils;

public class HomePageActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener {
    private static final String TAG = HomePageActivity.class.getSimpleName() + "--Yue--";
    private TvRecyclerView mRecommendRecyclerView;
    private TvRecyclerView mTopicRecyclerView;
    private ImageView mMyImg;
    private ImageView mMessageImg;

    /**
     * Kept in a field so onDestroy can cancel a load that is still running.
     */
    private LoadHotTopicsAllAsync mLoadHotTopicsAllAsync;
    private HomeRecommendedAdapter mRecommendAdapter;
    private HomeTopicAdapter mTopicAdapter;
    /**
     * The last item enlarged in either list; both lists and the image buttons' focus handler
     * shrink it back, so at most one item stays enlarged.
     */
    private View lastView;
    private static final int DEFAULT_TRAN_DUR_ANIM = 100;
    /**
     * One bean is reused for every click, so fields set by an earlier click remain unless
     * overwritten; only the video route passes it on.
     */
    private StatisticBean bean = new StatisticBean();


    /**
     * Both stay null until a load succeeds, and the click handlers test them for null.
     */
    private List<Hot> hotList;
    private List<Recommand> recommandList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        NetReceiver.registerReceiver();
        initView();
        initListener();
        // A new task object is created here because an AsyncTask instance can be executed only
        // once.
        mLoadHotTopicsAllAsync = new LoadHotTopicsAllAsync();
        mLoadHotTopicsAllAsync.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) prevents onPostExecute from running, so a destroyed page is not updated by
        // a late result.
        if (null != mLoadHotTopicsAllAsync && mLoadHotTopicsAllAsync.getStatus() != AsyncTask.Status.FINISHED){
            mLoadHotTopicsAllAsync.cancel(true);
            mLoadHotTopicsAllAsync = null;
        }
    }

    private void initView(){
        mRecommendRecyclerView = (TvRecyclerView) findViewById(R.id.homepage_recycler);
        mRecommendRecyclerView.setHasFixedSize(true);
        mRecommendRecyclerView.setInterceptKeyEvent(true);
        mTopicRecyclerView = (TvRecyclerView) findViewById(R.id.home_topic_recycler);
        mTopicRecyclerView.setHasFixedSize(true);
        mTopicRecyclerView.setInterceptKeyEvent(true);
        mMyImg = (ImageView) findViewById(R.id.home_my_img); //我的预约
        mMessageImg = (ImageView) findViewById(R.id.home_message_img); //我的消息

        mMyImg.setOnClickListener(this);
        mMessageImg.setOnClickListener(this);

        mMessageImg.setOnFocusChangeListener(this);
        mMyImg.setOnFocusChangeListener(this);

    }

    private void initListener(){
        mRecommendRecyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {

            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                if (null!= lastView){
                    lastView.animate().scaleX(1f).scaleY(1f).setDuration(DEFAULT_TRAN_DUR_ANIM).start();
                }
                // The previous item is reset to 1.0 before this one grows to 1.1 over 100 ms, so
                // moving from item 2 to item 3 shrinks 2 and enlarges 3.
                itemView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(DEFAULT_TRAN_DUR_ANIM).start();
                lastView = itemView;
                  Log.e(TAG, "zxf--position:" + position);
                  // Focus on both image buttons is enabled again each time a recommended item is
                  // selected.
                  mMyImg.setFocusable(true);
                  mMessageImg.setFocusable(true);
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                if(recommandList!=null){
                    // position indexes recommandList directly; the adapter is given this same list
                    // in onPostExecute, so positions line up.
                    Recommand recommand = recommandList.get(position);
                    int type = recommand.getType();
                    int themeType = recommand.getThemeType();
                    String mContentId = recommand.getContentId();
                    String url = recommand.getUrl();
                    String title = recommand.getTitle();
                    bean.setVideo_name(title);
                    bean.setVideo_source(getType(type));
                    // The first tag becomes the video type; with no tags it is set to an empty
                    // string so a previous click's value is not carried over.
                    if(recommand.getTags()!=null&&recommand.getTags().length>0){
                        bean.setVideo_type(recommand.getTags()[0]);
                    }else{
                        bean.setVideo_type("");
                    }
                    onclickJump(type,themeType,mContentId,url,title);
                }
            }
        });

        mTopicRecyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {

            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                if (null!= lastView){
                    lastView.animate().scaleX(1f).scaleY(1f).setDuration(DEFAULT_TRAN_DUR_ANIM).start();
                }
                itemView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(DEFAULT_TRAN_DUR_ANIM).start();
                lastView = itemView;
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {

                if (hotList != null) {
                    Hot hot = hotList.get(position);
                    int type = hot.getType();
                    int themeType = hot.getThemeType();
                    String mContentId = hot.getContentId();
                    String url = hot.getUrl();
                    String title = hot.getTitle();
                    String tag = "";
                    if(hot.getTags()!=null&&hot.getTags().length>0){
                        tag = hot.getTags()[0];
                    }
                    // For hot topics the first tag goes into event_type instead, with an empty
                    // string when there are no tags.
                    bean.setEvent_type(tag);
                    bean.setVideo_source(getType(type));
                    bean.setVideo_name(title);
                    onclickJump(type,themeType,mContentId,url,title);
                }else{
                        // With no data loaded, a click still opens the circle detail page, with an
                        // empty content id.
                        Intent intent = new Intent();
                        intent.setClass(HomePageActivity.this,CircleDetailActivity.class);
                        intent.putExtra("contentId","");
                        startActivity(intent);
                }
            }
        });


        mRecommendRecyclerView.setSpacingWithMargins(20, 20);
        mRecommendAdapter = new HomeRecommendedAdapter(mRecommendRecyclerView,HomePageActivity.this);
        mRecommendRecyclerView.setAdapter(mRecommendAdapter);

        mTopicRecyclerView.setSpacingWithMargins(10, 10);
        mTopicAdapter = new HomeTopicAdapter(mTopicRecyclerView,HomePageActivity.this);
        mTopicRecyclerView.setAdapter(mTopicAdapter);
    }


    /**
     * Maps type codes 1 to 6 to the labels stored as video_source; any other code gives an empty
     * string.
     */
    private String getType(int type){
        String videoType = "";
        switch (type){
            case 1:
                videoType = "节目圈";

                break;
            case 2:
                videoType = "帖子";

                break;
            case 3:

                videoType = "视频";
                break;
            case 4:

                videoType = "活动";

                break;
            case 5:

                videoType = "专题";

                break;
            case 6:

                videoType = "纯活动";

                break;
        }
        return videoType;
    }

    /**
     * Routes by type: 1 opens the circle detail with contentId, 2 the topic page with topicsId, 3
     * the full-screen video with url, title, a "home" source and the statistics bean, 4 a web page
     * with url, and 5 a special page chosen by themeType. Any other type, including 6, and a type
     * 5 with themeType outside 1 to 3 return without starting anything.
     */
    private void onclickJump(int type, int themeType,String mContentId,String url,String title) {
        Log.e(TAG, "type=" + type);
        Log.e(TAG, "themeType=" + themeType);
        Intent intent = new Intent();
        if (type == 1) { // 节目圈
            intent.setClass(HomePageActivity.this,CircleDetailActivity.class);
            intent.putExtra("contentId",mContentId);
        } else if (type == 2) { // 帖子
            intent.setClass(HomePageActivity.this,TopicActivity.class);
            intent.putExtra("topicsId",mContentId);
        } else if (type == 3) { // 视频
            intent.setClass(HomePageActivity.this,FullVideoActivity.class);
            intent.putExtra("videoUrl", url);
            intent.putExtra("videoTitle", title);
            intent.putExtra("videoFrom", "home");
            intent.putExtra("bean", bean);
        } else if (type == 4) { // 活动
            intent.setClass(HomePageActivity.this,WebViewActivity.class);
            intent.putExtra("url",url);
        } else if (type == 5) { // 专题
            if (themeType == 1) { // 横屏
                // themeType 1 and 2 both open SpecialActivity with the same extras.
                intent.setClass(HomePageActivity.this,SpecialActivity.class);
            } else if (themeType == 2) { // 竖屏
                intent.setClass(HomePageActivity.this,SpecialActivity.class);
            } else if (themeType == 3) { // 微视
                intent.setClass(HomePageActivity.this,SpecialVideosActivity.class);
                // Only the micro-video special page is started with FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                return;
            }
            // Every themeType that reaches here gets the content id as an extra.
            intent.putExtra("contentId",mContentId);
        }else{
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // Each image button opens its page and passes the matching title text as an extra.
            case R.id.home_my_img: // 我的预约
                intent = new Intent(HomePageActivity.this, UserActivity.class);
                intent.putExtra("title", "我的预约");
                startActivity(intent);
                break;

            case R.id.home_message_img: // 我的消息
                intent = new Intent(HomePageActivity.this, MyMessageActivity.class);
                intent.putExtra("title", "我的消息");
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When an image button gains focus, the enlarged list item shrinks back; lastView is kept,
        // so the next selection resets it again harmlessly.
        if (hasFocus&&lastView!=null){
            lastView.animate().scaleX(1f).scaleY(1f).setDuration(DEFAULT_TRAN_DUR_ANIM).start();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(TAG, "KEYCODE==" + keyCode);
        // Returning true consumes Back, so the default handling does not run; other keys fall
        // through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 选择退出方式
     */
    public void quitApp() {
        // Confirming records an app_state statistic from the saved start_time, or now if none is
        // saved, to now, with 1 as the last argument, then dismisses the dialog; cancelling only
        // dismisses it.
        QuitDialog.Builder dialog = new QuitDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.quit_isquit))
                .setPositiveButton(getResources().getString(R.string.quit_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OrganizeStatistic.getInstance().setAppState(
                                        "app_state",
                                        SharedPreferencesUtils.getString(
                                                "start_time",
                                                DateUtils.getNowTime()),
                                        DateUtils.getNowTime(), 1);
                                dialog.dismiss();
                            }

                        })
                .setNegativeButton(getResources().getString(R.string.quit_cancle),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create().show();
    }


    /**
     * doInBackground calls HuanApi on a worker thread, and onPostExecute updates the lists on the
     * UI thread.
     */
    class LoadHotTopicsAllAsync extends AsyncTask<String, Void, DataBean> {


        @Override
        protected DataBean doInBackground(String... strings) {
                return HuanApi.getInstance().getHotTopicsAll();
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            if (null == dataBean || null == dataBean.getData()) {   //必须先判断数据是否存在
                Toast.makeText(HomePageActivity.this, getResources().getString(R.string.tip_nodata), Toast.LENGTH_SHORT).show();
            } else {
                Data data = dataBean.getData();
                // The lists are stored before the adapters are updated, so the click handlers
                // index the same data the adapters show.
                recommandList = data.getRecommands();
                hotList  = data.getHots();
                mRecommendAdapter.setList(recommandList);
                mRecommendAdapter.notifyDataSetChanged();

                mTopicAdapter.setList(hotList);
                mTopicAdapter.notifyDataSetChanged();

                // Posting defers the focus request until the list has laid out its new children.
                mRecommendRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        View firstChild = mRecommendRecyclerView.getChildAt(0);
                        // 推荐列表为空时没有子项可获取焦点
                        if (firstChild != null) {
                            firstChild.requestFocus();
                        }
                    }
                });
            }
        }
    }
}
