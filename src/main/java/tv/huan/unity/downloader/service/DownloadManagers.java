/*
 * Decides, for one app URL, whether to install a file already present or to start, resume, restart
 * or pause its download through ServiceManager. It first looks in the storage root for a file
 * named after the URL and installs it at once if found. Otherwise it builds an APK record, takes
 * its status from DownloadDao, or from whether the package is installed, adds it to Futils.list
 * and then acts on that status, showing a toast for each outcome.
 */
package tv.huan.unity.downloader.service;

import android.content.Context;
import android.content.pm.PackageManager;

import tv.huan.unity.downloader.bean.APK;
import tv.huan.unity.downloader.db.DownloadDao;
import tv.huan.unity.downloader.utils.ApkSearchUtils;
import tv.huan.unity.downloader.utils.NetworkUtils;
import tv.huan.unity.downloader.utils.StorageUtils;
import tv.huan.unity.ui.view.MyToast;
import tv.huan.unity.util.FileUtils;
import tv.huan.unity.util.Futils;
import tv.huan.unity.util.Log;

public class DownloadManagers {

    private static final String TAG = DownloadManagers.class.getSimpleName();

    /**
     * 下载管理
     *
     */
    public void setDownLoad(Context context, PackageManager pm, DownloadDao mDao,
                            ServiceManager mServiceManager, String url,String apkName,String packageName) {
        // The status 2 branch repeats this same path derivation, so both checks look at the same
        // single file per URL.
        String filePath = StorageUtils.getFileRoot() + NetworkUtils.getFileNameFromUrl(url);
        Log.d(TAG, "--huan_down_app_filename:" + filePath);
        if (FileUtils.isFileExist(filePath)) {
            Log.d(TAG, "--huan_down_app_filename:目录下面已经存在了");
            MyToast.show(context, "下载完成，正在获取安装包");
            StorageUtils.installApp(context, url, packageName);
        } else {
            APK apk = new APK();
            apk.setIcon(0);
            apk.setName(apkName);
            apk.setPackageName(packageName);
            apk.setUrl(url);

            // A nonzero stored status wins; only when it is 0 does the install state decide.
            // Example: no stored status and the package installed gives 5, which the branch below
            // turns into a new download.
            int status = mDao.getStatusByUrl(url);
            if(status != 0){
                apk.setStatus(status);
            }else if(ApkSearchUtils.doType(pm, apk.getPackageName()) == ApkSearchUtils.INSTALLED){
                apk.setStatus(5);
            }else{
                apk.setStatus(0);
            }

            // Added before the branches run, so the status changes they make are also seen through
            // this shared list.
            Futils.list.add(apk);
            // Statuses 5 and 3 are reset to 0 and queued again, the same as status 0; a status
            // other than 0, 1, 2, 3 or 5 only leaves the record in the list.
            if (apk.getStatus() == 5) {
                apk.setStatus(0);
                mServiceManager.addTask(apk.getUrl());
                MyToast.show(context, "开始下载");
            } else if (apk.getStatus() == 2) {
                // 已下载：文件存在则安装，否则重新下载
                if (FileUtils.isFileExist(StorageUtils.getFileRoot() + NetworkUtils.getFileNameFromUrl(apk.getUrl()))) {
                    MyToast.show(context, "下载完成，正在获取安装包");
                    StorageUtils.installApp(context, apk.getUrl(), apk.getPackageName());
                } else {
                    apk.setStatus(0);
                    mServiceManager.addTask(apk.getUrl());
                    MyToast.show(context, "开始下载");
                }
            } else if (apk.getStatus() == 1) {
                // 暂停下载
                mServiceManager.pauseTask(apk.getUrl());
                apk.setStatus(3);
                MyToast.show(context, "下载已暂停");
            } else if (apk.getStatus() == 3) {
                // 已暂停重新下载
                apk.setStatus(0);
                mServiceManager.addTask(apk.getUrl());
                MyToast.show(context, "开始下载");
            } else if (apk.getStatus() == 0) {
                // 未下过直接下载
                mServiceManager.addTask(apk.getUrl());
                MyToast.show(context, "开始下载");
            }
        }
    }
}
