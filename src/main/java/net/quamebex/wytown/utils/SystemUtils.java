/*
 * Reads two facts through the app context: an install id kept in private preferences, and the
 * package's version name.
 */
package net.quamebex.wytown.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.example.reader.utils.AppUtils;

import java.util.UUID;

/**
 * 系统信息工具
 */
public class SystemUtils {

    /**
     * 本次安装的UUID: made on first use and kept, so every call and launch gives the same one
     */
    public static synchronized String getID() {
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("system_info", Context.MODE_PRIVATE);
        String id = sp.getString("uuid", null);
        // A missing key yields null, which creates and stores a fresh id. The method is
        // synchronized so that two first calls cannot each make a different id.
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("uuid", id).apply();
        }
        return id;
    }

    /**
     * 应用的versionName
     */
    public static String getVersionName() {
        Context context = AppUtils.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SystemUtils", e.toString());
            // If the package is not found, the result is an empty string rather than null.
            return "";
        }
    }
}
