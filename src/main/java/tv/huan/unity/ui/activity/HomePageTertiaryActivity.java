/*
 * Third home page: a vertical tab list on the left drives a VerticalViewPager on the right,
 * alongside a clock and a network status label. Every onResume registers the time and network
 * receivers and refetches the menus, and onPause unregisters the receivers. fetchMenus loads menus
 * through a RetrofitUtil callback, fills the tab adapter and builds one HomePageCulledFragment per
 * menu. Selecting a tab moves the pager to the same index, so tab order and page order must stay
 * aligned.
 */
package tv.huan.unity.ui.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.HomePageMenu;
import tv.huan.unity.api.bean.response.HomePageResult;
import tv.huan.unity.api.net.RetrofitUtil;
import tv.huan.unity.ui.adapter.HomePageViewPagerAdapter;
import tv.huan.unity.ui.adapter.PageHomeLeftTabAdapter;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.ui.fragment.HomePageCulledFragment;
import tv.huan.unity.ui.view.VerticalViewPager;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.Log;
import tv.huan.unity.util.NetworkStateUtil;
import tv.huan.unity.util.TimeBroadcastUtil;

public class HomePageTertiaryActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = HomePageTertiaryActivity.class.getSimpleName();
    private LinearLayout mLoadingView;
    private RelativeLayout mNoDataLayout;
    private TextView mTvReloadding;
    private TextView mTvErrorNoData;
    private TextView mTvTime;
    private TextView mTvNetworkStatus;
    private TimeBroadcastUtil timeBroadcastUtil;
    private NetworkStateUtil networkStateUtil;
    private VerticalViewPager mVerticalViewPager;
    private TvRecyclerView mTvRecyclerView; //左侧 功能tab

    /**
     * Left tab list; its menus are replaced on each successful fetch, and its positions match the
     * right-hand pager pages.
     */
    private PageHomeLeftTabAdapter tabAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage_three);
        UMConfigure.setLogEnabled(false);
        initView();
    }

    private void initView() {
        mLoadingView = (LinearLayout) findViewById(R.id.loading_view);
        mNoDataLayout = (RelativeLayout) findViewById(R.id.nodata);
        mTvReloadding = (TextView) findViewById(R.id.re_loadding);
        mTvReloadding.setOnClickListener(this);
        mTvErrorNoData = (TextView) findViewById(R.id.error_nodata);

        mVerticalViewPager = (VerticalViewPager) findViewById(R.id.vvp_right);

        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvNetworkStatus = (TextView) findViewById(R.id.tv_network_status);

        mTvRecyclerView = (TvRecyclerView) findViewById(R.id.rv_left);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mTvRecyclerView.setLayoutManager(linearLayoutManager);
        mTvRecyclerView.setSelectedItemAtCentered(true); //选中项居中

        tabAdapter = new PageHomeLeftTabAdapter();
        mTvRecyclerView.setAdapter(tabAdapter);
        initListener();
    }

    private void initListener() {
        mTvRecyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // The tab index is used directly as the page index, which relies on fetchMenus
                // creating exactly one fragment per menu in the same order.
                mVerticalViewPager.setCurrentItem(position);

            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {

            }
        });
    }

    private void setTimeReceiver() {
        // The time is shown at once, then refreshed on each broadcast from TimeBroadcastUtil.
        mTvTime.setText(DateUtils.getPresentHHmmString());
        timeBroadcastUtil = TimeBroadcastUtil.getInstance();
        timeBroadcastUtil.setReceiver(this, new TimeBroadcastUtil.Receiver() {
            @Override
            public void onReceive() {
                Log.v(TAG, "activity time onReceive!");
                if (mTvTime != null) {
                    mTvTime.setText(DateUtils.getPresentHHmmString());
                }
            }
        });
    }

    private void setNetworkStatusReceiver() {
        networkStateUtil = NetworkStateUtil.getInstance();
        // The current status is shown before the receiver is registered, so the label is filled
        // without waiting for a change event.
        int status = networkStateUtil.getNetworkStatus(this);
        setTvNetworkStatus(status);
        networkStateUtil.setReceiver(this, new NetworkStateUtil.Receiver() {
            @Override
            public void onReceive(int status) {
                Log.v(TAG, "activity network onReceive!");
                if (mTvNetworkStatus != null) {
                    setTvNetworkStatus(status);
                }
            }
        });
    }

    private void setTvNetworkStatus(int status) {
        // Codes 1, 2 and 3 map to wifi, cabled and disconnected; any other code leaves the
        // previous text in place.
        switch (status) {
            case 1:
                mTvNetworkStatus.setText("wifi");
                break;
            case 2:
                mTvNetworkStatus.setText("cabled");
                break;
            case 3:
                mTvNetworkStatus.setText("disconnected");
                break;
            default:
                break;
        }
    }

    /**
     * 获取第三页首页功能tab菜单page 信息
     */
    private void fetchMenus() {
        // Resets the screen to its loading state; the reload button calls this again after an
        // error.
        mLoadingView.setVisibility(View.VISIBLE);
        mNoDataLayout.setVisibility(View.GONE);
        mTvErrorNoData.setVisibility(View.GONE);
        RetrofitUtil.fetchHomePageMenus(new RetrofitUtil.Callback<HomePageResult>() {
            @Override
            public void onCompleted(HomePageResult homePageResult) {
                mLoadingView.setVisibility(View.GONE);
                // A null result only hides the loading view; a missing or empty menu list shows
                // the no-data layout and its message.
                if (homePageResult != null) {
                    ArrayList<HomePageMenu> menus = homePageResult.getMenus();
                    if (menus != null && menus.size() > 0) {
                        tabAdapter.setMenus(menus);
                        tabAdapter.notifyDataSetChanged();

                        // One fragment per menu, so 4 menus give 4 pages matching tabs 0 to 3; a
                        // new adapter replaces the old one on every fetch, including each resume.
                        List<Fragment> fragments = new ArrayList<>();
                        for (int i = 0; i < menus.size(); i++) {
                            HomePageCulledFragment culledFragment = HomePageCulledFragment.newInstance();
                            fragments.add(culledFragment);
                        }
                        HomePageViewPagerAdapter adapter = new HomePageViewPagerAdapter(getFragmentManager(), fragments);
                        mVerticalViewPager.setAdapter(adapter);
                    } else {
                        mNoDataLayout.setVisibility(View.VISIBLE);
                        mTvErrorNoData.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // On error the reload layout appears and focus moves to its button, so the remote
                // can press it directly.
                mLoadingView.setVisibility(View.GONE);
                mNoDataLayout.setVisibility(View.VISIBLE);
                mTvReloadding.requestFocus();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps receivers active only while visible;
        // the menus are also reloaded each time the screen returns.
        setTimeReceiver();
        setNetworkStatusReceiver();
        fetchMenus(); //获取第三页menu菜单
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timeBroadcastUtil != null) {
            timeBroadcastUtil.unregisterReceiver(this);
        }

        if (networkStateUtil != null) {
            networkStateUtil.unregisterReceiver(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.re_loadding) {
            fetchMenus(); //获取第三页menu菜单
        }
    }
}
