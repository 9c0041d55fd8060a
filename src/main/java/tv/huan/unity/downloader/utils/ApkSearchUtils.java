/*
 * Reports whether a package is installed by asking PackageManager for its info: INSTALLED when
 * found, UNINSTALLED when NameNotFoundException is thrown.
 */
package tv.huan.unity.downloader.utils;

import android.content.pm.PackageManager;

/**
 * 查询应用在本机的安装情况
 */
public class ApkSearchUtils {

    public static final int INSTALLED = 0;
    public static final int UNINSTALLED = 1;

    public static int doType(PackageManager pm, String packageName) {
        try {
            pm.getPackageInfo(packageName, 0);
            return INSTALLED;
        } catch (PackageManager.NameNotFoundException e) {
            return UNINSTALLED;
        }
    }
}
