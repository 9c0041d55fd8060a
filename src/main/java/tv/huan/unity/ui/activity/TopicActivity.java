/*
 * Shows one topic page in a WebView with its like count, lets the remote page through a list of
 * topic ids with the left and right keys, and toggles a like with Enter or the centre key.
 * onCreate takes the starting id from the "topicsId" extra or from the id list built by
 * receiveData, then ForumContentAsync fetches the topic's data. On success the WebView loads the
 * page URL and the like bar is filled, and onPageFinished reveals the page. nextPage repeats that
 * cycle for a new id, while SetHitLikeAsync sends a like or unlike and adjusts the shown count
 * locally. onStop cancels unfinished tasks and onStart restarts a cancelled fetch.
 */
package tv.huan.unity.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import tv.huan.unity.R;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.Content;
import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.bean.response.Topic;
import tv.huan.unity.api.tools.Constant;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.ui.view.HeartLayout;

public class TopicActivity extends BaseActivity {
    public static final String TAG = TopicActivity.class.getSimpleName();

    /**
     * A topic's page address is this prefix followed by its id, as built in
     * ForumContentAsync.onPostExecute.
     */
    private static final String forumUrl = Constant.DEFAULT_URL + "/topic/";
    private WebView markdownView;

    private TextView forumLast;
    private TextView forumNext;

    private TextView forumLastImg;
    private TextView forumNextImg;

    private RelativeLayout forumPraise;
    private TextView forumLikeText;
    private ImageView forumLikeHeartImg;

    /**
     * Static, so this and likeNum are shared by every instance and outlive the activity. Each
     * successful fetch overwrites both with the server's values, and likeNumOnClick reads hitLike
     * to choose between like and unlike.
     */
    private static boolean hitLike;
    private static int likeNum;

    private HeartLayout heartLayout;

    private DataBean dataBean;
    private Data forumDatas;

    private ForumContentAsync forumContentAsync;
    private SetHitLikeAsync setHitLikeAsync;

    /**
     * Used as a negative y in scrollTo once a page finishes loading.
     */
    private static final int pageTop = 100;

    private View loaddingView;
    private TextView noDataTxt;

    private List<Content> contents = null;
    private List<Topic> topics = null;
    /**
     * Topic ids in paging order, built only by receiveData. It stays null when the activity is
     * opened with a "topicsId" extra, which leaves the arrow keys and the paging arrows inert.
     */
    private List<String> topicsList = null;
    private String topicsId = null;
    String topicsTitle;

    private Intent intent;
    private int nowPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_markdownview);

        UMConfigure.setLogEnabled(false);

        initView();
        intent = getIntent();

        contents = (List<Content>)intent.getSerializableExtra("contentsList");
        topics = (List<Topic>)intent.getSerializableExtra("topicsList");
        nowPosition = intent.getIntExtra("topicsPosition",0);
        String topicsIdStr = intent.getStringExtra("topicsId");
        if(!TextUtils.isEmpty(topicsIdStr)){
            topicsId = topicsIdStr;

        }else{

            // Either list is enough to build topicsList, and "topicsPosition" (default 0) indexes
            // into it. With neither list, or only empty ones, and no id, topicsId stays null and
            // the fetch ends in the no-data view.
            if(contents != null || topics != null){
                receiveData(contents,topics);
                topicsId = topicsList.isEmpty() ? null : topicsList.get(nowPosition);
            }
        }

        // This runs before onStart, so forumContentAsync is non-null there and the first fetch is
        // not started twice.
        forumContentAsync = new ForumContentAsync();
        forumContentAsync.execute(topicsId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fetch that onStop cancelled starts again for the same topic.
        if (forumContentAsync == null) {
            nextPage(topicsId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Umeng and Baidu statistics sessions are paired: resumed here and paused in onPause.
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    /**
     * Fills topicsList with the ids from contents when it has any items, otherwise from topics.
     * For example, an empty contents list and three topics yield the three topic ids in order.
     * With both null or empty, the list is created but stays empty.
     */
    private void receiveData(List<Content> contents, List<Topic> topics) {
        topicsList = new ArrayList<>();
        if(contents != null && contents.size()>0){
            for (int i = 0 ; i<contents.size();i++) {
                String contentId = contents.get(i).getContentId();
                topicsList.add(contentId);
            }
        } else if(topics != null && topics.size()>0){
            for (int i = 0 ; i<topics.size();i++) {
                String topicsId = topics.get(i).getId();
                topicsList.add(topicsId);
            }
        }
    }

    private void initView() {

        markdownView = this.findViewById(R.id.forum_markdown_custom);
        markdownView.clearFocus(); //不抢占焦点。
        WebSettings mWebSettings = this.markdownView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        //禁用应用缓存
        mWebSettings.setAppCacheEnabled(false);
        //设置是否启用数据库存储API 默认false 不允许
        mWebSettings.setDatabaseEnabled(false);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setUseWideViewPort(true);          //将图片调整到适合webview的大小
        mWebSettings.setLoadWithOverviewMode(true);      //缩放至屏幕的大小
        markdownView.setBackgroundColor(getResources().getColor(R.color.forum_markdownview_background));
        markdownView.setWebViewClient(new WebViewClient(){  //网页加载完后滚动到顶部，显示页面和点赞栏，隐藏加载视图。
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(markdownView != null){
                    // nextPage hides the page and the like bar before a load, and they become
                    // visible only here. The null check covers a callback that arrives after
                    // onDestroy has released the view.
                    markdownView.scrollTo(0, -pageTop);
                    markdownView.setVisibility(View.VISIBLE);
                    forumPraise.setVisibility(View.VISIBLE);
                    loaddingView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

        forumLast = this.findViewById(R.id.forum_last);
        forumNext = this.findViewById(R.id.forum_next);
        forumLastImg = this.findViewById(R.id.forum_last_img);
        forumNextImg = this.findViewById(R.id.forum_next_img);
        forumPraise = this.findViewById(R.id.forum_praise);
        heartLayout = this.findViewById(R.id.forum_heart);
        forumLikeText = this.findViewById(R.id.forum_like);
        forumLikeHeartImg = this.findViewById(R.id.forum_like_heart);

        loaddingView = findViewById(R.id.forum_loadding_view);
        noDataTxt = (TextView) findViewById(R.id.forum_nodata);
    }

    /**
     * hitLike reflects the last fetch or the last successful toggle, so type 1 (like) is sent when
     * it is false and type 2 (unlike) when it is true.
     */
    private void likeNumOnClick() {
        if (!hitLike) {
            setHitLikeAsync = new SetHitLikeAsync(1);
            setHitLikeAsync.execute(topicsId);
        } else {
            setHitLikeAsync = new SetHitLikeAsync(2);
            setHitLikeAsync.execute(topicsId);
        }
    }




    /**
     * Clearing cache, history and form data keeps the previous topic's state out of the next load.
     * Hiding the page and the like bar keeps them hidden until onPageFinished fires for the new
     * page.
     */
    private void nextPage(String topicsId) {
        markdownView.clearCache(true);
        markdownView.clearHistory();
        markdownView.clearFormData();

        markdownView.setVisibility(View.INVISIBLE);
        forumPraise.setVisibility(View.INVISIBLE);

        forumContentAsync = new ForumContentAsync();
        forumContentAsync.execute(topicsId);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            int keyCode = event.getKeyCode();
            if(topicsList != null && topicsList.size() > 0){
                int size = topicsList.size(); //不能为空或者已经加载后才可以换页，不然报null
                // Paging wraps round: with three ids, left from position 0 goes to 2 and right
                // from 2 goes to 0. A single id disables paging.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&size>1) {
                    nowPosition = nowPosition == 0 ? size - 1 : nowPosition - 1;
                    topicsId = topicsList.get(nowPosition);
                    nextPage(topicsId);
                }else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&size>1){
                    nowPosition = nowPosition == size -1 ? 0:nowPosition + 1;
                    topicsId = topicsList.get(nowPosition);
                    nextPage(topicsId);
                }
            }

            // Enter and centre toggle the like whether or not paging is possible. The event still
            // goes on to super, so normal dispatch continues.
            if(keyCode == KeyEvent.KEYCODE_ENTER){
                likeNumOnClick();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                likeNumOnClick();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * ForumContentAsync，异步请求论坛Content。
     * */
    class ForumContentAsync extends AsyncTask<String, Void, DataBean>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            noDataTxt.setVisibility(View.INVISIBLE);
            loaddingView.setVisibility(View.VISIBLE);

            // The previous and next labels and arrows show only when there is more than one id to
            // page through.
            if(topicsList!=null && topicsList.size()>1){
                forumLast.setVisibility(View.VISIBLE);
                forumNext.setVisibility(View.VISIBLE);
                forumLastImg.setVisibility(View.VISIBLE);
                forumNextImg.setVisibility(View.VISIBLE);
            }else{
                forumLast.setVisibility(View.INVISIBLE);
                forumNext.setVisibility(View.INVISIBLE);
                forumLastImg.setVisibility(View.INVISIBLE);
                forumNextImg.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected DataBean doInBackground(String... params) {
            // A null or empty id skips the request and returns null, which onPostExecute turns
            // into the no-data text.
            if(TextUtils.isEmpty(params[0])){
                return null;
            }else{
                dataBean = HuanApi.getInstance().getTopic(params[0]);
                return dataBean;
            }
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            // The fetched data supplies only the like count and state. The page itself is loaded
            // from the URL built with the current topicsId field, and onPageFinished hides the
            // loading view later. Without data, the loading view is hidden here and the no-data
            // text is shown.
            if(dataBean != null && dataBean.getData() != null){
                forumDatas = dataBean.getData();
                markdownView.loadUrl(forumUrl + topicsId);
                Log.i(TAG, "--huan_topic_webview:" + forumUrl + topicsId);

                likeNum = forumDatas.getLikeNum();
                hitLike = forumDatas.getHitLike();

                String likeNumStr = String.valueOf(likeNum);
                forumLikeText.setText(likeNumStr);

                if(hitLike){
                    forumLikeHeartImg.setImageDrawable(getResources().getDrawable(R.mipmap.heart_red));
                }else{
                    forumLikeHeartImg.setImageDrawable(getResources().getDrawable(R.mipmap.heart_white));
                }
            }else{
                loaddingView.setVisibility(View.INVISIBLE);
                noDataTxt.setVisibility(View.VISIBLE);

            }


        }
    }

    /**
     * SetHitLikeAsync，异步请求喜欢。
     * */
    class SetHitLikeAsync extends AsyncTask<String, Void, DataBean>{

        /**
         * 1 sends a like and 2 sends an unlike. Any other value makes doInBackground return null,
         * and onPostExecute then does nothing.
         */
        int hitType;

        public SetHitLikeAsync(int hitType) {
            this.hitType = hitType;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected DataBean doInBackground(String... params) {
            DataBean dataBean = null;
            if(hitType == 1){
                dataBean = HuanApi.getInstance().setHitLike(2,params[0]);
            }else if(hitType == 2){
                dataBean = HuanApi.getInstance().cancelHitLike(2,params[0]);
            }

            return dataBean;
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            // No response, or a response without an error object, leaves the UI unchanged.
            if(dataBean == null || dataBean.getError() == null){
                return;
            }

            tv.huan.unity.api.bean.response.Error error = dataBean.getError();
            Log.i(TAG, "dataBean="+dataBean);

            // Error code 0 means success, and the count is adjusted locally rather than fetched
            // again. For example, 5 likes with hitLike false becomes 6 with a red heart and
            // hitLike true. Any other code shows the error's info text in a toast.
            if (error.getCode() == 0) {
                if(hitType == 1){
                    forumLikeHeartImg.setImageDrawable(getResources().getDrawable(R.mipmap.heart_red));
                    heartLayout.addHeart(Color.rgb(0xDE, 0x76, 0x2A));

                    likeNum = likeNum + 1;
                    forumLikeText.setText(""+likeNum);
                    hitLike = true;


                }else{
                    forumLikeHeartImg.setImageDrawable(getResources().getDrawable(R.mipmap.heart_white));
                    likeNum = likeNum - 1;
                    forumLikeText.setText(""+likeNum);
                    hitLike = false;

                }
            } else {
                Toast.makeText(TopicActivity.this,error.getInfo(),Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onStop() {

        // Only unfinished tasks are cancelled and nulled. A null forumContentAsync is what makes
        // onStart start the fetch again for the same topic.
        if (null != forumContentAsync) {
            if (AsyncTask.Status.FINISHED != forumContentAsync.getStatus()) {
                forumContentAsync.cancel(true);
                forumContentAsync = null;
            }
        }

        if (null != setHitLikeAsync) {
            if (AsyncTask.Status.FINISHED != setHitLikeAsync.getStatus()) {
                setHitLikeAsync.cancel(true);
                setHitLikeAsync = null;
            }
        }


        super.onStop();
    }

    @Override
    protected void onDestroy() {

        if(topicsList != null){
            topicsList.clear();
        }

        if(contents!=null){
            contents.clear();
        }
        if(topics!=null){
            topics.clear();
        }

        if(markdownView != null){
            // The WebView is blanked, detached from its parent and then destroyed, so destroy runs
            // on a view that is no longer in the layout.
            markdownView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            markdownView.clearHistory();

            ((ViewGroup) markdownView.getParent()).removeView(markdownView);
            markdownView.destroy();
            markdownView = null;
        }

        super.onDestroy();
    }
}
