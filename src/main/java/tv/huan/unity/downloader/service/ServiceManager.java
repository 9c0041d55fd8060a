/*
 * Lets pages add or pause a download by URL by sending start-service intents to DownloadService
 * through one shared instance. getInstance builds that instance on the first call and keeps only
 * the application context. disConnectService clears the shared instance, so the next getInstance
 * builds a new one.
 */
package tv.huan.unity.downloader.service;

import android.content.Context;
import android.content.Intent;

/**
 * 页面通过它向 DownloadService 添加、暂停下载任务
 */
public class ServiceManager {

    private static ServiceManager instance;
    private final Context mContext;

    private ServiceManager(Context context) {
        // The instance lives in a static field and outlasts the page that made it, so it keeps the
        // application context rather than the page.
        mContext = context.getApplicationContext();
    }

    public static synchronized ServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceManager(context);
        }
        return instance;
    }

    public void addTask(String url) {
        sendOperate(url, DownloadService.OPERATE_ADD);
    }

    public void pauseTask(String url) {
        sendOperate(url, DownloadService.OPERATE_PAUSE);
    }

    /**
     * 页面退出时调用。已开始的下载在 DownloadService 里继续，下完后服务自行停止
     */
    public void disConnectService() {
        // This takes the same class lock that the static synchronized getInstance holds. It clears
        // the field only if this object is still the shared one, so a stale instance cannot drop a
        // newer one.
        synchronized (ServiceManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void sendOperate(String url, int operate) {
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra(DownloadService.EXTRA_URL, url);
        intent.putExtra(DownloadService.EXTRA_OPERATE, operate);
        // Each call delivers one intent carrying the URL and the operation; startService creates
        // the service first if it is not running.
        mContext.startService(intent);
    }
}
