/*
 * Keeps one SharedPreferences file behind a static instance that init creates and getInstance
 * returns. init must run before any getInstance call, since until then getInstance returns null.
 * Reads give the passed default for a missing key.
 */
package com.example.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reader's settings file, opened once by App.
 */
public class SharedPreferencesUtil {

    private static SharedPreferencesUtil instance;
    private final SharedPreferences prefs;

    private SharedPreferencesUtil(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    public static void init(Context context, String name, int mode) {
        // A later init replaces the instance; callers holding the old one keep using the old file.
        instance = new SharedPreferencesUtil(context, name, mode);
    }

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background without reporting failure, while later reads see
        // the new value at once.
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
