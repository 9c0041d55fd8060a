/*
 * Displays a paged carousel of hot circle entries and opens the selected entry's screen. A
 * background AsyncTask fetches the list from HuanApi.getHotList, and onPostExecute builds the
 * ViewPager adapter and jumps to the server's default index. Left and right arrow images show
 * whether more pages lie in each direction. Each page selection updates nowPosition and the arrows
 * and sends an exposure report through AccessThread. D-pad left/right steps the pager, and
 * Enter/center calls setDataSkip, which picks a target activity from the circle's type and logs
 * the navigation with OrganizeStatistic; nowPosition and listSize are the state these paths share.
 */
package tv.huan.unity.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

import tv.huan.unity.R;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.bean.response.Datas;
import tv.huan.unity.statistic.OrganizeStatistic;
import tv.huan.unity.ui.adapter.HitShowAdapter;
import tv.huan.unity.ui.adapter.HitShowFragmentPageAdapter;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.util.AccessThread;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.Futils;
import tv.huan.unity.util.Log;

/**
 * 大家都在看
 */
public class HitShowActivity extends BaseActivity {
    private static final String TAG = "HitShowActivity";

    private View loadingView;
    private RelativeLayout noDataReloadLayout;
    private TextView errorNoDataTxt;
    private TextView reLoadingData;

    private ViewPager hitShowViewPager;
    private ImageView hitShowLeftImg;
    private ImageView hitShowRightImg;
    //数据源
    private List<Datas> dataList;

    //刷新adapter
    private HitShowFragmentPageAdapter showFragmentPageAdapter;

    //刷新recycler
    private HitShowAdapter hitShowAdapter;
    private TvRecyclerView hitShowRecyclerView;

    //当前页
    private int nowPosition;

    //网络请求
    private HitShowAsync hitShowAsync;

    //数据 1--有标签  2--无标签 3--纯短视频  4--纯专题
    private int type;
    private String circleId;
    /**
     * Number of pages, set when data loads; it stays 0 until then, so the D-pad handler ignores
     * left and right until at least two pages exist.
     */
    private int listSize;

    //封面
    private String circleCover;

    //上报
    private String toPage;
    /**
     * Values of Data.getType() that setDataSkip maps to target screens; any other value falls back
     * to CircleDetailActivity with no extras.
     */
    private static final int TYPE_CIRCLE_HAVE_CLASSIFICATION = 1;
    private static final int TYPE_CIRCLE_NO_CLASSIFICATION = 2;
    private static final int TYPE_CIRCLE_PRUE_SHORT_VIDEO = 3;
    private static final int TYPE_CIRCLE_PRUE_TOPIC = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hit_show);
        initView();
    }

    private void initView() {
        loadingView = findViewById(R.id.hit_show_lodding_view);
        noDataReloadLayout = (RelativeLayout) findViewById(R.id.hit_show_again_data);
        errorNoDataTxt = (TextView)findViewById(R.id.hit_show_error_nodata);
        reLoadingData = (TextView)findViewById(R.id.re_loadding);
        reLoadingData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {    //重新加载
                // A new task is built on each retry because an AsyncTask instance can only be
                // executed once.
                hitShowAsync = new HitShowAsync();
                hitShowAsync.execute();
            }
        });

        hitShowLeftImg = (ImageView)findViewById(R.id.hit_show_left_img);
        hitShowRightImg = (ImageView)findViewById(R.id.hit_show_right_img);

        hitShowViewPager = (ViewPager)findViewById(R.id.hit_show_viewpager);
        hitShowViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored so the D-pad handler and setDataSkip act on the page currently shown.
                nowPosition = position;
                Log.i(TAG,"position--:" + position);
                // The first page hides the left arrow and the last hides the right; with 5 pages,
                // position 4 equals listSize - 1, so only the left arrow shows.
                if(position == 0){
                    hitShowLeftImg.setVisibility(View.INVISIBLE);
                    hitShowRightImg.setVisibility(View.VISIBLE);
                }else if(position == (listSize - 1)){
                    hitShowLeftImg.setVisibility(View.VISIBLE);
                    hitShowRightImg.setVisibility(View.INVISIBLE);
                }else{
                    hitShowLeftImg.setVisibility(View.VISIBLE);
                    hitShowRightImg.setVisibility(View.VISIBLE);
                }

                // Runs on every selection, so paging back to a page reports its exposure again.
                setExposuresAccess(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        hitShowAsync = new HitShowAsync();
        hitShowAsync.execute();
    }

    /**
     * Loads the hot list off the UI thread; onPreExecute and onPostExecute switch the loading,
     * no-data and reload views around the request.
     */
    private class HitShowAsync extends AsyncTask<String,Void,DataBean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            noDataReloadLayout.setVisibility(View.INVISIBLE);
            errorNoDataTxt.setVisibility(View.INVISIBLE);
        }

        @Override
        protected DataBean doInBackground(String... strings) {
            DataBean dataBean = HuanApi.getInstance().getHotList();
            Log.e(TAG,"dataBean:" + dataBean);
            return dataBean;
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            // There are three outcomes: a null bean shows the reload layout and focuses its
            // button, a bean with no list shows the no-data text, and otherwise the pager is
            // filled.
            loadingView.setVisibility(View.INVISIBLE);
            if(dataBean != null){
                if(dataBean.getDatas() == null){
                    errorNoDataTxt.setVisibility(View.VISIBLE);
                }else{
                    dataList = dataBean.getDatas();
                    listSize = dataList.size();
                    //当前默认焦点
                    int defaultPos = dataBean.getDefaultIndex();
                    showFragmentPageAdapter = new HitShowFragmentPageAdapter(getFragmentManager(),dataList);
                    hitShowViewPager.setAdapter(showFragmentPageAdapter);
                    // A non-zero default index fires onPageSelected, which records nowPosition,
                    // sets the arrows and reports exposure.
                    hitShowViewPager.setCurrentItem(defaultPos);

                    // The pager is already at item 0, so selecting 0 does not call onPageSelected;
                    // exposure for the first page is reported here instead.
                    if(defaultPos == 0){
                        setExposuresAccess(defaultPos);
                    }

                    // A single page needs no arrows; a middle default index gets both arrows from
                    // onPageSelected.
                    if(listSize == 1){
                        hitShowLeftImg.setVisibility(View.INVISIBLE);
                        hitShowRightImg.setVisibility(View.INVISIBLE);
                    }else {
                        if(defaultPos == 0){
                            hitShowLeftImg.setVisibility(View.INVISIBLE);
                            hitShowRightImg.setVisibility(View.VISIBLE);
                        }else if(defaultPos == (listSize - 1)){
                            hitShowLeftImg.setVisibility(View.VISIBLE);
                            hitShowRightImg.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }else{
                noDataReloadLayout.setVisibility(View.VISIBLE);
                reLoadingData.requestFocus();
            }

        }
    }

    /**
     * 上报
     * @param position
     */
    private void setExposuresAccess(int position) {
        // Does nothing before data arrives or when the list is empty; position must be a valid
        // index into dataList.
        if(dataList != null && (dataList.size() > 0)){
            Datas datas = dataList.get(position);
            String accessList[] = datas.getAccess();
            if(accessList == null || accessList.length == 0){

            }else{
                // Each report starts a new AccessThread for the page's access entries; pages with
                // a null or empty array report nothing.
                AccessThread accessThread = new AccessThread(accessList);
                accessThread.start();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left and right step the pager by one; at either end the requested index is out of range
        // and ViewPager clamps it, so the page stays put. The event still goes to super
        // afterwards.
        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){  //左按钮
            if(listSize > 1){
                hitShowViewPager.setCurrentItem(nowPosition - 1);
            }
        }else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) { //右按钮
            if(listSize > 1){
                hitShowViewPager.setCurrentItem(nowPosition + 1);
            }
        }else if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
            setDataSkip();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setDataSkip() {
        //数据未加载时不跳转
        if(dataList == null || nowPosition < 0 || nowPosition >= dataList.size()){
            return;
        }
        Intent intent = new Intent();

        Datas datas = dataList.get(nowPosition);
        Data data = datas.getCircle();
        type = data.getType();
        circleId = data.getId();
        circleCover = data.getCover();

        // Types 1 and 2 both open CircleDetailActivity and differ only in the hasTag extra; for
        // example, type 3 opens SpecialVideosActivity with contentId and poster, and type 4 opens
        // CircleInfoActivity the same way.
        if(type == TYPE_CIRCLE_HAVE_CLASSIFICATION){  //有标签
            toPage = CircleDetailActivity.class.getSimpleName();
            intent.setClass(this, CircleDetailActivity.class);
            intent.putExtra("contentId",circleId);
            intent.putExtra("hasTag",true);
            intent.putExtra("poster", circleCover);
        }else if(type == TYPE_CIRCLE_NO_CLASSIFICATION){    //无标签
            toPage = CircleDetailActivity.class.getSimpleName();
            intent.setClass(this, CircleDetailActivity.class);
            intent.putExtra("contentId",circleId);
            intent.putExtra("hasTag",false);
            intent.putExtra("poster", circleCover);
        }else if(type == TYPE_CIRCLE_PRUE_SHORT_VIDEO){    //纯短视频
            toPage = SpecialVideosActivity.class.getSimpleName();
            intent.setClass(this, SpecialVideosActivity.class);
            intent.putExtra("contentId",circleId);
            intent.putExtra("poster", circleCover);
        }else if(type == TYPE_CIRCLE_PRUE_TOPIC){    //纯专题
            toPage = CircleInfoActivity.class.getSimpleName();
            intent.setClass(this, CircleInfoActivity.class);
            intent.putExtra("contentId",circleId);
            intent.putExtra("poster", circleCover);
        }else{  //默认是无标签
            toPage = CircleDetailActivity.class.getSimpleName();
            intent.setClass(this, CircleDetailActivity.class);
        }
        // After the start request, the navigation is logged with fromPage and startTimeReport
        // inherited from BaseActivity and the current time as the end time.
        startActivity(intent);

        //上报页面
        OrganizeStatistic.getInstance().setAccessPath("", fromPage, toPage, startTimeReport, DateUtils.getNowTime(), 0);
    }

    @Override
    protected void onDestroy() {
        //关闭异步任务
        if(hitShowAsync != null && AsyncTask.Status.FINISHED != hitShowAsync.getStatus()){
            // Only a task that is still pending or running is cancelled; cancel(true) allows the
            // background request to be interrupted.
            hitShowAsync.cancel(true);
            hitShowAsync = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //从外部进入时返回首页
        if(Futils.isOtherHitShow){
            // The flag is cleared before navigating, so only the first back press after an
            // external entry reopens HomePageTwoActivity.
            Futils.isOtherHitShow = false;
            Intent intent = new Intent();
            intent.setClass(this, HomePageTwoActivity.class);
            startActivity(intent);
        }
        // finish() runs in both cases; when the flag was set, HomePageTwoActivity has already been
        // started.
        finish();
        super.onBackPressed();
    }
}
