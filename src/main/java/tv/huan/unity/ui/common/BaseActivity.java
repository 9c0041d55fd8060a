/*
 * Page subclasses get their statistics source name and start time set in onCreate, with the time
 * reset on every onResume. Each page is registered with AppActivityManager when created and
 * removed from it when destroyed.
 */
package tv.huan.unity.ui.common;

import android.app.Activity;
import android.os.Bundle;

import tv.huan.unity.util.AppActivityManager;
import tv.huan.unity.util.DateUtils;

/**
 * 页面基类：记录统计用的来源页与进入时间，并登记到 AppActivityManager
 */
public class BaseActivity extends Activity {

    // 本页面名称，作为访问路径统计的来源页
    protected String fromPage;
    // 页面显示的时间，作为访问路径统计的开始时间
    protected String startTimeReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The simple class name, for example "WebViewActivity".
        fromPage = getClass().getSimpleName();
        startTimeReport = DateUtils.getNowTime();
        AppActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTimeReport = DateUtils.getNowTime();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the manager stops tracking the page before it is torn
        // down.
        AppActivityManager.getInstance().killActivity(this);
        super.onDestroy();
    }
}
