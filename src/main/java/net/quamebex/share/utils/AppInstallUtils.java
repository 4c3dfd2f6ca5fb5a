/*
 * Reports whether a given app is installed by asking the package manager for its package info,
 * with one wrapper for each app package.
 */
package net.quamebex.share.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the apps the share, login and pay managers hand over to are installed.
 */
public class AppInstallUtils {

    public static boolean isQQInstalled(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeChatInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isWeiBoInstalled(Context context) {
        return isInstalled(context, "com.sina.weibo");
    }

    public static boolean isAliPayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    /**
     * A NameNotFoundException from the lookup means the app is not installed; no flags are
     * requested, since only presence matters.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
