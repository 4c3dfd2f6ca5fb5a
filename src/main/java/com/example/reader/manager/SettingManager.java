package com.example.reader.manager;

import com.example.reader.utils.ScreenUtils;
import com.example.reader.utils.SharedPreferencesUtil;

/**
 * Reading settings and per-book progress, kept in SharedPreferencesUtil.
 */
public class SettingManager {

    private static final SettingManager instance = new SettingManager();

    public static SettingManager getInstance() {
        return instance;
    }

    /** Font size in px. */
    public int getReadFontSize() {
        return SharedPreferencesUtil.getInstance().getInt("readFontSize", ScreenUtils.dpToPxInt(16));
    }

    public void saveFontSize(int px) {
        SharedPreferencesUtil.getInstance().putInt("readFontSize", px);
    }

    public int getReadTheme() {
        return SharedPreferencesUtil.getInstance().getInt("readTheme", 3);
    }

    public void saveReadProgress(String bookId, int chapter, int start, int end) {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        prefs.putInt(bookId + "-chapter", chapter);
        prefs.putInt(bookId + "-startPos", start);
        prefs.putInt(bookId + "-endPos", end);
    }

    /** {chapter, start, end}; {1, 0, 0} for a book not opened yet. */
    public int[] getReadProgress(String bookId) {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        return new int[]{prefs.getInt(bookId + "-chapter", 1),
                prefs.getInt(bookId + "-startPos", 0),
                prefs.getInt(bookId + "-endPos", 0)};
    }

    /** Volume keys turn pages unless the "volumeFlip" preference is off. */
    public boolean isVolumeFlipEnable() {
        return SharedPreferencesUtil.getInstance().getBoolean("volumeFlip", true);
    }
}
