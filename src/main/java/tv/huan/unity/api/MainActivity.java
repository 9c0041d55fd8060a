/*
 * Debug screen that lists API labels and fires the matching HuanApi call when a row is tapped.
 * Each call uses fixed ids and paging values, and the returned DataBean is discarded. onCreate
 * logs the display metrics and installs StrictMode before the list is filled, so every request
 * started from a tap runs under those policies.
 */
package tv.huan.unity.api;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MainActivity extends ListActivity {
    public static final String TAG = MainActivity.class.getSimpleName();
    String[] epgAPIs = new String[]{"获取热门话题",
            "获取所有热门话题",
            "获取节目圈基本信息",
            "通过维基ID获取节目单",
            "通过圈子ID获取帖子",
            "通过圈子ID获取视频",
            "通过圈子ID获取活动",
            "获取节目圈全部信息",
            "通过专题ID获取专题内容",
            "获取帖子信息",
            "获取消息列表",
            "获取消息内容",
            "提交预约",
            "获取预约列表"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        // 得到屏幕信息
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Logged at error level so it stands out in logcat.
        Log.e(TAG, "metrics =" + metrics.toString());

        setStrictMode();
        // The row position is the index into epgAPIs and is used directly as the switch key in
        // onListItemClick.
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, epgAPIs));

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Calls run on the UI thread; any network or disk use they trigger there is logged by the
        // thread policy.
        switch (position) {
            case 0:
                HuanApi.getInstance().getHotTopics(1, 1, 10);
                break;
            case 1:
                HuanApi.getInstance().getHotTopicsAll();
                break;
            case 2:
                HuanApi.getInstance().getGroupInfo("58ac19263fc9e2222f1ce193");
                break;
            case 3:
                HuanApi.getInstance().getProgramsByWikiId("58799e1035db5e5b3c8e6ae6");
                break;
            case 4:
                HuanApi.getInstance().getTopicsByGroupId("58ac19263fc9e2222f1ce193");
                break;
            case 5:
                HuanApi.getInstance().getVideosByGroupId("58ac19263fc9e2222f1ce193");
                break;
            case 6:
                HuanApi.getInstance().getActivesByGroupId("58ac19263fc9e2222f1ce193");
                break;
            case 7:
                HuanApi.getInstance().getGroupInfoAll("58ac19263fc9e2222f1ce193");
                break;
            case 8:
                HuanApi.getInstance().getContentsByThemeId("58be75bf3fc9e2549716ddc4");
                break;
            case 9:
                HuanApi.getInstance().getTopic("58ba2eb73fc9e25473170033");
                break;
            case 11:
                HuanApi.getInstance().getMessage("58b7dd403fc9e2549a443ca3");
                break;
            case 13:
                HuanApi.getInstance().getOrderProgramsByUser(1, 30);
                break;
        }
    }


    /**
     * Blocks the calling thread for second*1000 ms; an interruption is printed and the wait ends
     * early.
     */
    private void delay(int second) {
        try {
            Thread.sleep(second * 1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 设置 StrictMode 检测策略
     */
    private void setStrictMode() {
        // Disk reads, disk writes and network access on this thread only produce a log entry,
        // because penaltyLog is the only penalty.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());
        // Leaked SQLite or Closeable objects are logged and then end the process through
        // penaltyDeath.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());
    }
}
