package com.example.reader.constant;

import com.example.reader.utils.AppUtils;

/**
 * The reader's storage paths, set from the app context by App.
 */
public class Constant {

    /** Folder of the stored chapters, one sub-folder per book. */
    public static String PATH_TXT;

    public static void init() {
        PATH_TXT = AppUtils.getAppContext().getFilesDir().getPath() + "/book/";
    }
}
