package com.example.reader.utils;

import com.example.reader.myinterface.OnRefreshReadUIListener;

/**
 * Carries SettingActivity's changes (night mode, font size) to the open ReadActivity.
 */
public class ReadUIUtils {

    public static OnRefreshReadUIListener listener;

    public static void setOnRefreshReadUIListener(OnRefreshReadUIListener l) {
        listener = l;
    }

    public static void cancelListener() {
        listener = null;
    }
}
