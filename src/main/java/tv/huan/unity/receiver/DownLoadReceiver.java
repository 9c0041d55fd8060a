/*
 * Turns download status broadcasts into toasts, log lines and status changes on entries of the
 * shared Futils.list. Only intents with the downloader receiver action are handled, and the int
 * extra "type" picks the branch. Every branch except progress looks for the first APK whose URL
 * equals the "url" extra and sets its status: 1 for waiting, 2 for finished and 3 for failed. A
 * finished download also starts installation through StorageUtils.installApp.
 */
package tv.huan.unity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Iterator;

import tv.huan.unity.App;
import tv.huan.unity.downloader.bean.APK;
import tv.huan.unity.downloader.utils.StorageUtils;
import tv.huan.unity.ui.view.MyToast;
import tv.huan.unity.util.Futils;
import tv.huan.unity.util.Log;

public class DownLoadReceiver extends BroadcastReceiver {

    private static final String TAG = DownLoadReceiver.class.getSimpleName();

    public DownLoadReceiver() {


    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null && intent.getAction().equals("tv.huan.unity.downloader.receiver")) {

            String url;
            // A missing "type" extra gives -1, which matches no case, so the intent is ignored.
            switch (intent.getIntExtra("type", -1)) {
                // progress update
                case 0:

                    url = intent.getStringExtra("url");

                    // Progress arrives as a string and is shown as it is, followed by a percent
                    // sign; for example, "45" gives a toast ending in "45%".
                    String progress = intent.getStringExtra("process_progress");
                    intent.getStringExtra("process_speed");
                    MyToast.show(App.getContext(), "下载中 " + progress + "%");
                    Log.d(TAG, "----huan_down_app--progress:" + progress);
                    break;

                // download complete
                case 1:

                    url = intent.getStringExtra("url");
                    // Linear scan of the shared list; only the first entry with an equal URL is
                    // marked and installed, and then the loop breaks.
                    Iterator<APK> finishedApks = Futils.list.iterator();
                    while (finishedApks.hasNext()) {
                        APK apk = finishedApks.next();
                        if (apk.getUrl().equals(url)) {
                            // The status is set to 2 before installation starts, so anything
                            // reading the list already sees this entry as finished.
                            apk.setStatus(2);
                            MyToast.show(context, "下载完成，正在获取安装包");
                            Log.d(TAG, "----huan_down_app--download success!!!!!:");
                            // Installation receives the download URL and the package name;
                            // StorageUtils decides how these are used.
                            StorageUtils.installApp(context, apk.getUrl(), apk.getPackageName());
                            break;
                        }

                    }
                    break;

                // download failed
                case 6:

                    url = intent.getStringExtra("url");
                    String errorInfo = intent.getStringExtra("error_info");
                    // The toast and log line appear only when error text is present; the status
                    // update below runs either way.
                    if (!TextUtils.isEmpty(errorInfo)) {
                        System.out.println(errorInfo);
                        MyToast.show(context, "下载失败");
                        Log.d(TAG, "----huan_down_app--download error!!!!!:" + errorInfo);
                    }
                    Iterator<APK> failedApks = Futils.list.iterator();
                    while (failedApks.hasNext()) {
                        APK apk = failedApks.next();
                        if (apk.getUrl().equals(url)) {
                            // Status 3 marks the first matching entry as failed.
                            apk.setStatus(3);
                            break;
                        }

                    }
                    break;

                // waiting
                case 5:
                    url = intent.getStringExtra("url");
                    Iterator<APK> waitingApks = Futils.list.iterator();
                    while (waitingApks.hasNext()) {
                        APK apk = waitingApks.next();
                        if (apk.getUrl().equals(url)) {
                            Log.d(TAG, "----huan_down_app--download wait");
                            // Status 1 marks the first matching entry as waiting.
                            apk.setStatus(1);
                            break;
                        }

                    }
                    break;

            }

        }
    }
}
