package com.example.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small text values kept across launches (e.g. the H5 address MainActivity remembers).
 */
public class DataCacheUtils {

    private final SharedPreferences prefs;

    private DataCacheUtils(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("data_cache", Context.MODE_PRIVATE);
    }

    /** A view on the app's "data_cache" preferences (the platform keeps one copy of the file). */
    public static DataCacheUtils getInstance(Context context) {
        return new DataCacheUtils(context);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
