/*
 * Gives the app's download folder and hands a downloaded APK to the system installer. installApp
 * rebuilds the path as root plus the URL's last segment, so it finds the file only if the
 * downloader saved it under that same name.
 */
package tv.huan.unity.downloader.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

import tv.huan.unity.App;
import tv.huan.unity.util.Log;

public class StorageUtils {

    private static final String TAG = StorageUtils.class.getSimpleName();

    /**
     * 下载目录（应用自己的外部存储 Download 目录），以 / 结尾
     */
    public static String getFileRoot() {
        return App.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
    }

    /**
     * 打开系统安装界面安装已下载的文件；7.0 起通过 FileProvider（authority 为 包名.fileprovider）给出文件
     */
    public static void installApp(Context context, String url, String packageName) {
        File file = new File(getFileRoot() + NetworkUtils.getFileNameFromUrl(url));
        Log.d(TAG, "install " + packageName + " from " + file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the given context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Before 7.0 the plain file URI is passed directly and no grant flag is needed.
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
