package com.example.reader.utils;

import android.content.Context;

/**
 * Holds the application context for the utilities that need one (set by App).
 */
public class AppUtils {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
