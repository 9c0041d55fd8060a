/*
 * Shows every category as a tag in a vertical TvRecyclerView on the left and a VerticalViewPager
 * on the right, keeping the two in step. onCreate finds the views, then starts
 * LoadCategoriesAsync, which fetches the categories from HuanApi, fills the tag adapter and the
 * pager adapter, and picks a starting category by relationId or by the returned class title.
 * Selecting a tag stores its position in index and turns the pager to it. The focus callbacks
 * share selectItemView, preSelectItemView and selectTagItemView to decide which tag keeps the
 * highlight colour, and a retry button restarts the load after an empty result.
 */
package tv.huan.unity.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;

import tv.huan.unity.R;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.Category;
import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.ui.adapter.AllCategoryTagAdapter;
import tv.huan.unity.ui.adapter.VerticalViewPagerAdapter;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.ui.view.VerticalViewPager;
import tv.huan.unity.util.Futils;

/**
 * 总分类
 */

public class AllCategoriesActivity extends BaseActivity implements View.OnClickListener {
    private static final float MIN_SCALE = 0.15f;
    /**
     * Delay in milliseconds before ViewPagerHandler syncs the pager with the selected tag.
     */
    private static final long startTime = 300;
    private static final String TAG = AllCategoriesActivity.class.getSimpleName();
    private AllCategoryTagAdapter adapter;
    private Handler handler;
    private LoadCategoriesAsync mLoadCategoriesAsync;
    private TextView reLoadding;
    private LinearLayout loadding;
    private RelativeLayout noData;
    private TextView errorNodata;
    private ViewPagerHandler mViewPagerHandler;
    /**
     * Position of the selected tag, also used directly as the pager page; starts at 0.
     */
    private int index = 0;
    /**
     * Together with selectTagItemView and selectItemView this tracks the tag last given the
     * highlight colour, so it can be grayed again when the selection moves.
     */
    private View preSelectItemView;
    private View selectTagItemView;
    private String contentId;
    private String relationId;
    private View selectItemView;
    private VerticalViewPagerAdapter mVerticalViewPagerAdapter;
    TvRecyclerView leftRecycleview;
    VerticalViewPager verticalViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_category);
        UMConfigure.setLogEnabled(false);
        initView();

        // initIntent runs after initView because the load task's onPreExecute shows and hides
        // views that initView looks up.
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

    /**
     * 获取Intent过来的参数
     */
    private void initIntent() {
        Intent intent = getIntent();
        contentId = intent.getStringExtra("contentId");
        relationId = intent.getStringExtra("relationId");
        mLoadCategoriesAsync = new LoadCategoriesAsync();
        mLoadCategoriesAsync.execute(contentId);
    }

    private void initView() {
        handler = new Handler();
        mViewPagerHandler = new ViewPagerHandler();
        // Posted only once; later syncing between tags and pager happens in onItemSelected.
        handler.postDelayed(mViewPagerHandler, startTime);
        noData = findViewById(R.id.nodata);

        reLoadding = findViewById(R.id.re_loadding);
        errorNodata = findViewById(R.id.error_nodata);
        reLoadding.setOnClickListener(this);
        loadding = findViewById(R.id.lodding_view);
        leftRecycleview = findViewById(R.id.left_recycleview);
        verticalViewPager = findViewById(R.id.verticalviewpager);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        leftRecycleview.setLayoutManager(linearLayoutManager);
        leftRecycleview.setSelectedItemAtCentered(true);
        adapter = new AllCategoryTagAdapter();
        leftRecycleview.setAdapter(adapter);
        initListener();
    }

    @Override
    public void onBackPressed() {
        // When the flag is set, leaving goes to HomePageTwoActivity instead of just returning, and
        // the flag is cleared so this applies only once.
        if (Futils.isOtherCategory) {
            Futils.isOtherCategory = false;
            Intent intent = new Intent();
            intent.setClass(this, HomePageTwoActivity.class);
            startActivity(intent);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_loadding:
                // A new task is built for every retry because an AsyncTask instance can be
                // executed only once.
                mLoadCategoriesAsync = new LoadCategoriesAsync();
                mLoadCategoriesAsync.execute(contentId);
                break;

        }
    }

    /**
     * Recolours only the name text inside a tag view; colorId is a colour resource id, not a
     * colour value.
     */
    private void initTag(View view, int colorId) {
        TextView allTagNmae = (TextView) view.findViewById(R.id.all_category_item_name);
        allTagNmae.setTextColor(ContextCompat.getColor(this, colorId));
    }

    private void initListener() {
        leftRecycleview.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                // The tag highlighted last time is grayed first. When the view reported here is
                // the one last selected, it gets the tag colour and becomes preSelectItemView, so
                // it stays marked until the next selection grays it; any other view is grayed.
                if (preSelectItemView != null) {
                    initTag(preSelectItemView, R.color.my_device_gray);
                }
                if (selectItemView == itemView) {
                    preSelectItemView = selectItemView;
                    initTag(itemView, R.color.all_category_tag);
                } else {
                    initTag(itemView, R.color.my_device_gray);
                }
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // The new tag is shown gray and its position drives the pager; selecting the
                // fourth tag sets index to 3 and shows page 3. The tag highlighted earlier is then
                // grayed, so none keeps the highlight until onItemPreSelected marks one again.
                initTag(itemView, R.color.my_device_gray);
                selectTagItemView = itemView;
                index = position;
                verticalViewPager.setCurrentItem(index);
                selectItemView = selectTagItemView;
                if (preSelectItemView != null) {
                    initTag(preSelectItemView, R.color.my_device_gray);
                }
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {
            }
        });
        verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onPostExecute from touching views after the activity is destroyed.
        if (mLoadCategoriesAsync != null &&
                AsyncTask.Status.FINISHED != mLoadCategoriesAsync.getStatus()) {
            mLoadCategoriesAsync.cancel(true);
            mLoadCategoriesAsync = null;
        }
    }

    /**
     * Runs the category request off the main thread and applies the result to the views on the
     * main thread; each load uses a fresh instance.
     */
    class LoadCategoriesAsync extends AsyncTask<String, Void, DataBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadding.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
            errorNodata.setVisibility(View.GONE);
        }

        @Override
        protected DataBean doInBackground(String... params) {
            // The request arguments are fixed, so every load, including retries, asks for the same
            // list.
            return HuanApi.getInstance().getAllCategories("", 1, 100);
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            loadding.setVisibility(View.GONE);
            // With no response or no data, the empty view appears and focus moves to the retry
            // button so it can be pressed at once.
            if (dataBean == null || dataBean.getData() == null) {
                noData.setVisibility(View.VISIBLE);
                reLoadding.requestFocus();
            } else {
                if (dataBean.getData() == null) {
                    noData.setVisibility(View.VISIBLE);
                    errorNodata.setVisibility(View.VISIBLE);
                } else {
                    Data data = dataBean.getData();
                    List<Category> listCotegory = data.getCategories();
                    // An empty category list shows the empty view and error text, but focus is not
                    // moved to retry.
                    if (listCotegory == null || listCotegory.size() == 0) {
                        noData.setVisibility(View.VISIBLE);
                        errorNodata.setVisibility(View.VISIBLE);
                    } else {
                        adapter.setList(listCotegory);
                        adapter.notifyDataSetChanged();
                        String title = data.getClassTitle();
                        int size = listCotegory.size();
                        // Without relationId the start category is the first whose title equals
                        // the class title; with it, the first whose id equals relationId. For ids
                        // 5, 12, 9 and relationId 12 the loop stops at 1. No match leaves
                        // indexCategery unchanged, 0 on the first load.
                        if (relationId == null || relationId.equals("")) {
                            for (int i = 0; i < size; i++) {
                                String listTitle = listCotegory.get(i).getTitle();
                                if (listTitle.equals(title)) {
                                    indexCategery = i;
                                    break;
                                }
                            }
                        } else {
                            for (int i = 0; i < size; i++) {
                                String id = listCotegory.get(i).getId();
                                if (id.equals(relationId)) {
                                    indexCategery = i;
                                    break;
                                }
                            }
                        }
                        // Posted so the selection is applied on a later pass of the main loop
                        // rather than straight after notifyDataSetChanged.
                        leftRecycleview.post(new Runnable() {
                            @Override
                            public void run() {
                                leftRecycleview.setSelection(indexCategery);
                            }
                        });
                        // The pager adapter is built from the same list as the tags, so a tag
                        // position serves directly as the page index.
                        mVerticalViewPagerAdapter = new VerticalViewPagerAdapter(getFragmentManager(), listCotegory);
                        verticalViewPager.setAdapter(mVerticalViewPagerAdapter);
                    }
                }
            }
        }
    }

    /**
     * 延时同步右侧页面与当前选中的分类
     */
    private class ViewPagerHandler implements Runnable {

        @Override
        public void run() {
            // Applies the stored index and copies the last selected tag into selectItemView, then
            // grays the highlighted tag: the same steps onItemSelected takes.
            verticalViewPager.setCurrentItem(index);
            selectItemView = selectTagItemView;
            if (preSelectItemView != null) {
                initTag(preSelectItemView, R.color.my_device_gray);
            }
        }
    }

    /**
     * Start position chosen in onPostExecute; it is a field because the posted Runnable reads it,
     * and it keeps its value across reloads.
     */
    int indexCategery=0;
}
