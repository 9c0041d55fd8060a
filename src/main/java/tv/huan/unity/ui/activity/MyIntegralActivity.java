/*
 * Shows the user's credit records in a list with the credit total above it, and loads them from
 * the server in pages of 50. The inner AsyncTask fetches one page off the main thread and, on
 * success, appends it to dataListAll, which the adapter displays. The next page is requested only
 * when the remote's selection reaches the last row, the last page was full, and no load is
 * running. The first page decides the empty or error screens. The reload button restarts from page
 * 1.
 */
package tv.huan.unity.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import tv.huan.unity.R;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.bean.response.Datas;
import tv.huan.unity.ui.adapter.MyIntegralAdapter;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.util.Log;

/**
 * 我的积分
 */
public class MyIntegralActivity extends BaseActivity implements View.OnClickListener {

    private ListView     mListView;
    private MyIntegralAdapter mAdapter;

    private TextView integralSumTxt;//积分总额
    private TextView noDataTxt;
    private View loadingView;    //正在加载中的view
    private String integralSumStr;

    private TextView reLoadingData;
    private RelativeLayout noDataReloadLayout;//重新加载布局

    /**
     * This is both the page size sent to the server and the threshold for paging. A page that
     * returns fewer than 50 rows is treated as the last one.
     */
    private static final int PAGE_COUNT_SUM = 50;
    /**
     * Holds every page loaded so far, in order. The adapter is given this same list, so appending
     * to it and calling notifyDataSetChanged updates the view.
     */
    private                  List<Datas>     dataListAll = new ArrayList<>();
    private                  List<Datas>     dataList;
    private                  DataBean        dataBean;
    /**
     * page is the number of the last page that loaded successfully. listSize is the row count of
     * the last non-empty page, which nextPageLoading uses to decide whether more pages may exist.
     */
    private                  int             page        = 1, listSize = 0;
    private static final     String          TAG         = MyIntegralActivity.class.getSimpleName();
    /**
     * Holds the most recent task, so paging can check whether a load is already running and
     * onDestroy can cancel it.
     */
    private                  MyIntegralAsync myIntegralAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        UMConfigure.setLogEnabled(false);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking; each onResume call is matched by the onPause call below.
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    private void initView() {
        noDataReloadLayout = (RelativeLayout) findViewById(R.id.my_integral_nodata_reload);
        reLoadingData = (TextView) findViewById(R.id.re_loadding);
        reLoadingData.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.my_integral_listview);
        // On a TV the remote moves the selection rather than scrolling, so reaching the last row
        // is what triggers the next page.
        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, with 50 rows loaded, end is 49, and selecting position 49 asks for
                // the next page.
                int end = dataListAll.size() - 1;
                if (position == end) {
                    Log.d("TvCommunity", "integral_loading_next:" + position);
                    nextPageLoading();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        integralSumTxt = (TextView) findViewById(R.id.my_integral_sum);
        noDataTxt = (TextView) findViewById(R.id.my_integral_nodata_tv);
        loadingView = findViewById(R.id.my_integral_progressBar);

        integralSumStr = getResources().getString(R.string.my_integral_sum);
        mAdapter = new MyIntegralAdapter(this);
        mListView.setAdapter(mAdapter);
        myIntegralAsync = new MyIntegralAsync();
        myIntegralAsync.execute("1");
    }

    private void nextPageLoading() {
        // For example, if page 2 returned only 30 rows, listSize is 30 and no page 3 is requested.
        if (listSize >= PAGE_COUNT_SUM) {
            // Skips the request while a load is still running, so repeated selection events do not
            // fetch the same page twice.
            if (myIntegralAsync == null || myIntegralAsync.getStatus() != AsyncTask.Status.RUNNING) {
                String pageStr = String.valueOf(page + 1);
                myIntegralAsync = new MyIntegralAsync();
                myIntegralAsync.execute(pageStr);
            }
        }
    }

    class MyIntegralAsync extends AsyncTask<String, Void, DataBean> {

        /**
         * The page number of this task alone. It is kept separate from the activity's page field
         * so that onPostExecute knows which page this response belongs to.
         */
        int page;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            noDataReloadLayout.setVisibility(View.INVISIBLE);

        }

        @Override
        protected DataBean doInBackground(String... params) {

            page = Integer.parseInt(params[0]);
            Log.d(TAG, "page:" + page);
            // Blocking network call on the background thread. A null result is handled as a failed
            // load in onPostExecute.
            dataBean = HuanApi.getInstance().getCreditByUser(page, PAGE_COUNT_SUM);

            Log.i(TAG, "dataBean==" + String.valueOf(dataBean));
            return dataBean;
        }

        @Override
        protected void onPostExecute(DataBean bean) {
            loadingView.setVisibility(View.INVISIBLE);
            if (bean != null) {
                dataList = bean.getDatas();
                if (dataList != null && dataList.size() > 0) {
                    listSize = dataList.size();
                    // The page number is advanced only when rows arrive, so a failed next-page
                    // load is retried with the same number.
                    MyIntegralActivity.this.page = page;
                    dataListAll.addAll(dataList);
                    integralSumTxt.setText(integralSumStr + bean.getTotalCredit());
                    mAdapter.setList(dataListAll);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Only an empty first page shows the no-data text. An empty later page simply
                    // ends paging with no message.
                    if (page == 1) {
                        noDataTxt.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // A failed first page shows the reload layout and moves focus to its button so the
                // remote can reach it.
                if (page == 1) {
                    noDataReloadLayout.setVisibility(View.VISIBLE);
                    reLoadingData.requestFocus();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        myIntegralAsync = new MyIntegralAsync();
        myIntegralAsync.execute("1");
    }

    @Override
    protected void onDestroy() {
        // Cancelling the unfinished task means onPostExecute does not run, so it won't touch views
        // after the activity is destroyed.
        if (myIntegralAsync != null && AsyncTask.Status.FINISHED != myIntegralAsync.getStatus()) {
            myIntegralAsync.cancel(true);
            myIntegralAsync = null;

        }
        super.onDestroy();
    }
}
