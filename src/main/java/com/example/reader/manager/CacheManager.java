package com.example.reader.manager;

import com.example.reader.utils.FileUtils;

import java.io.File;

/**
 * Looks up the chapters stored on this device.
 */
public class CacheManager {

    private static final CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    /**
     * The stored chapter's file, or null when that chapter is not stored.
     */
    public File getChapterFile(String novelId, int chapter) {
        File file = FileUtils.getChapterFile(novelId, chapter);
        return file.isFile() && file.length() > 0 ? file : null;
    }
}
