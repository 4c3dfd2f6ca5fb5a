package com.example.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small text values kept across launches (e.g. the H5 address MainActivity remembers).
 */
public class DataCacheUtils {

    private static DataCacheUtils instance;
    private final SharedPreferences prefs;

    private DataCacheUtils(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("data_cache", Context.MODE_PRIVATE);
    }

    public static synchronized DataCacheUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DataCacheUtils(context);
        }
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
