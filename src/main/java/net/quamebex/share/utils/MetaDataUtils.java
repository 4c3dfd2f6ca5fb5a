/*
 * Reads string values from the manifest meta-data, either of the whole application or of one
 * Activity. It asks PackageManager for the info with GET_META_DATA so the metaData bundle is
 * filled. Both methods start from an empty string and keep it when the info or its bundle is
 * absent or the package lookup fails. Otherwise they turn whatever the bundle holds for the key
 * into text.
 */
package net.quamebex.share.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * @Description: 获取application或activity中meta数据的工具类
 */
public class MetaDataUtils {
    private static final String TAG = "MetaDataUtils";

    /**
     * 从application中获取meta-data
     *
     * @param context 上下文
     * @param key     KEY值
     * @return Value
     */
    public static String getMetaDataFromApp(Context context, String key) {
        String value = "";
        try {
            ApplicationInfo appInfo =
                    context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager
                            .GET_META_DATA);
            if (appInfo != null) {
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    // String.valueOf on the raw bundle value means a missing key gives the text
                    // "null" rather than the empty default, and a numeric entry gives its decimal
                    // text.
                    value = String.valueOf(bundle.get(key));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        return value;
    }

    /**
     * 从activity中获取meta-data
     *
     * @param activity 上下文
     * @param key      KEY值
     * @return Value
     */
    public static String getMetaDataFromActivity(Activity activity, String key) {
        String value = "";
        try {
            ActivityInfo activityInfo =
                    activity.getPackageManager().getActivityInfo(activity.getComponentName(),
                            PackageManager.GET_META_DATA);
            if (activityInfo != null) {
                Bundle bundle = activityInfo.metaData;
                if (bundle != null) {
                    value = String.valueOf(bundle.get(key));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        return value;
    }
}
