/*
 * Hub screen of the user section: each of seven clickable entries opens its own screen, and each
 * opening is reported to OrganizeStatistic as an access path from this page. Play history, circle
 * and orders all open UserHistoryOrderActivity, and its "tag" extra tells it which tab to start
 * on.
 */
package tv.huan.unity.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import tv.huan.tvwidget.view.FrameMainLayout;
import tv.huan.unity.R;
import tv.huan.unity.statistic.OrganizeStatistic;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.ui.fragment.UserCircleFragment;
import tv.huan.unity.ui.fragment.UserHistoryFragment;
import tv.huan.unity.ui.fragment.UserOrderFragment;
import tv.huan.unity.util.DateUtils;

public class UserActivity extends BaseActivity implements View.OnClickListener {

    FrameMainLayout mFrameMainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        UMConfigure.setLogEnabled(false);
        initView();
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

    private void initView() {
        mFrameMainLayout = (FrameMainLayout) findViewById(R.id.my_main_lay);
        findViewById(R.id.my_system).setOnClickListener(this);
        findViewById(R.id.my_about).setOnClickListener(this);
        findViewById(R.id.my_integral).setOnClickListener(this);
        findViewById(R.id.my_message).setOnClickListener(this);
        findViewById(R.id.my_order).setOnClickListener(this);
        findViewById(R.id.my_history).setOnClickListener(this);
        findViewById(R.id.my_like).setOnClickListener(this);
    }

    /**
     * A fresh Intent is built per click. The last three entries share one target and differ only
     * in tag 0, 1 or 2, which picks the tab focused first. The page name they report is that tab's
     * fragment class name, not the activity's.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.my_system: // 系统更新
                intent.setClass(this, UserSystemUpdateActivity.class);
                startActivity(intent);
                reportPage(UserSystemUpdateActivity.class.getSimpleName());
                break;
            case R.id.my_integral://我的积分
                intent.setClass(this, MyIntegralActivity.class);
                startActivity(intent);
                reportPage(MyIntegralActivity.class.getSimpleName());

                break;
            case R.id.my_message://我的消息
                intent.setClass(this, UserMessageActivity.class);
                startActivity(intent);
                reportPage(UserMessageActivity.class.getSimpleName());
                break;
            case R.id.my_about://关于我们
                intent.setClass(this, UserAboutActivity.class);
                startActivity(intent);
                reportPage(UserAboutActivity.class.getSimpleName());
                break;
            case R.id.my_history://播放历史
                intent.setClass(this, UserHistoryOrderActivity.class);
                intent.putExtra("tag", 0);
                startActivity(intent);
                reportPage(UserHistoryFragment.class.getSimpleName());
                break;
            case R.id.my_like://我的圈子
                intent.setClass(this, UserHistoryOrderActivity.class);
                intent.putExtra("tag", 1);
                startActivity(intent);
                reportPage(UserCircleFragment.class.getSimpleName());
                break;
            case R.id.my_order://我的订单
                intent.setClass(this, UserHistoryOrderActivity.class);
                intent.putExtra("tag", 2);
                startActivity(intent);
                reportPage(UserOrderFragment.class.getSimpleName());
                break;
            default:
                break;
        }
    }

    /**
     * Reports a move from fromPage to toPage, with startTimeReport as the start time and the
     * current time as the end time. fromPage and startTimeReport come from BaseActivity, and the
     * first and last arguments are fixed as an empty string and 0.
     */
    private void reportPage(String toPage){
        OrganizeStatistic.getInstance().setAccessPath("",fromPage,toPage,startTimeReport, DateUtils.getNowTime(),0);
    }
}
