/*
 * Tabbed screen for play history, circle and orders: a TvRecyclerView of titles drives a container
 * that holds one fragment per tab. The "tag" extra picks the title focused after the first layout.
 * Selecting a title calls setShowFragment, which hides every fragment already created and then
 * adds the chosen one on first use or shows it again later, all in one transaction. Each tab
 * change is reported as an access path between tab pages, but only after the initial focus has
 * been set.
 */
package tv.huan.unity.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.statistic.OrganizeStatistic;
import tv.huan.unity.ui.adapter.UserTitleAdapter;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.ui.fragment.UserCircleFragment;
import tv.huan.unity.ui.fragment.UserHistoryFragment;
import tv.huan.unity.ui.fragment.UserOrderFragment;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.Log;

public class UserHistoryOrderActivity extends BaseActivity {

    private static final String TAG = "" + UserHistoryOrderActivity.class;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;

    private TvRecyclerView mRecyclerView;
    private UserTitleAdapter mAdapter;

    private UserHistoryFragment historyFragment;
    private UserCircleFragment circleFragment;
    private UserOrderFragment orderFragment;

    private TextView lastTextView;

    /**
     * Tab index from the intent: 0 is history, 1 is circle and 2 is orders, matching the switch in
     * setShowFragment.
     */
    private int tag = -1;
    /**
     * Set once the initial focus has been requested. Until then, reportPage records pages without
     * reporting them.
     */
    private boolean complete = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_order);

        UMConfigure.setLogEnabled(false);

        initIntent();
        initView();
        initListener();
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
        // Defaults to 0, the history tab, when the extra is absent.
        tag = getIntent().getIntExtra("tag", 0);
    }

    private void initView() {
        mRecyclerView = (TvRecyclerView) findViewById(R.id.user_recycler);
        mRecyclerView.setSelectedItemAtCentered(true);
        mRecyclerView.setSpacingWithMargins(50, 5);
        mAdapter = new UserTitleAdapter(mRecyclerView, this);
        mRecyclerView.setAdapter(mAdapter);
        // Posted so it runs after the list has laid out its children, because getChildAt(tag)
        // needs the child at that index to exist.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.getChildAt(tag).requestFocus();
                complete = true;
            }
        });
        mFragmentManager = getFragmentManager();
    }

    private void initListener() {
        mRecyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                TextView tv = itemView.findViewById(R.id.adapter_user_title_tv);
                tv.setTextColor(ContextCompat.getColor(App.getContext(), R.color.details_video_text));
                lastTextView = tv;
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                if (lastTextView != null)
                    lastTextView.setTextColor(ContextCompat.getColor(App.getContext(), R.color.my_device_gray));
                TextView tv = itemView.findViewById(R.id.adapter_user_title_tv);
                tv.setTextColor(ContextCompat.getColor(App.getContext(), R.color.my_device_gray));
                // Selection, not click, switches the fragment, so moving focus across the titles
                // changes the visible tab.
                setShowFragment(position);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {
            }
        });
    }

    private void setShowFragment(int tag) {

        // From API 17 a destroyed FragmentManager is checked first. In that case only a log line
        // is written and no transaction is begun, so a selection that arrives after destruction
        // changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mFragmentManager.isDestroyed()) {
            Log.i(TAG, "SDK_INT---：" + Build.VERSION.SDK_INT);
        } else {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            hideFragments(mFragmentTransaction);

            switch (tag) {
                case 0:
                    // The first visit creates and adds the fragment and hands it the recycler
                    // view. Later visits only show it, make the other titles focusable and, if its
                    // delete flag changed, call setDeleteState(true, 0).
                    if (historyFragment == null) {
                        historyFragment = new UserHistoryFragment();
                        mFragmentTransaction.add(R.id.user_fragment, historyFragment);
                        historyFragment.setTag(mRecyclerView);
                    } else {
                        mFragmentTransaction.show(historyFragment);
                        mRecyclerView.getChildAt(1).setFocusable(true);

                        if (historyFragment.deleteFlagChange) {
                            historyFragment.setDeleteState(true, 0);
                        }

                    }
                    reportPage(UserHistoryFragment.class.getSimpleName());
                    break;
                case 1:
                    if (circleFragment == null) {
                        circleFragment = new UserCircleFragment();
                        mFragmentTransaction.add(R.id.user_fragment, circleFragment);
                        circleFragment.setTag(mRecyclerView);
                    } else {
                        mFragmentTransaction.show(circleFragment);
                        mRecyclerView.getChildAt(0).setFocusable(true);

                        if (circleFragment.deleteFlagChange) {
                            circleFragment.setDeleteState(true, 0);
                        }
                    }

                    reportPage(UserCircleFragment.class.getSimpleName());
                    break;
                case 2:
                    if (orderFragment == null) {
                        orderFragment = new UserOrderFragment();
                        mFragmentTransaction.add(R.id.user_fragment, orderFragment);
                        orderFragment.setTag(mRecyclerView);
                    } else {
                        mFragmentTransaction.show(orderFragment);
                        mRecyclerView.getChildAt(0).setFocusable(true);
                        mRecyclerView.getChildAt(1).setFocusable(true);
                    }
                    reportPage(UserOrderFragment.class.getSimpleName());
                    break;
                default:
                    break;
            }
            // The hide and the add or show are committed together, so only the chosen tab is
            // visible after the commit.
            mFragmentTransaction.commit();
        }

    }

    /**
     * Skips fragments not yet created, since they were never added.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (historyFragment != null)
            transaction.hide(historyFragment);
        if (circleFragment != null)
            transaction.hide(circleFragment);
        if (orderFragment != null)
            transaction.hide(orderFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        historyFragment = null;
        circleFragment = null;
        orderFragment = null;
    }

    private String fromUserPage ;

    private void reportPage(String toPage){
        // Reports only when an earlier page is known, differs from the new one and the initial
        // focus is done; fromUserPage is updated either way. For example, history then circle with
        // complete true reports history to circle, while reselecting history after history reports
        // nothing.
        if (!TextUtils.isEmpty(fromUserPage) && !toPage.equals(fromUserPage)) {
            if (complete)
                OrganizeStatistic.getInstance().setAccessPath("",fromUserPage,toPage,startTimeReport, DateUtils.getNowTime(),0);
        }
        fromUserPage = toPage;
    }
}
