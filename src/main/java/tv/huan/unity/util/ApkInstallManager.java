package tv.huan.unity.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkInstallManager {

    /**
     * 指定包名的应用是否已安装
     */
    public static boolean isInstalledApp(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
