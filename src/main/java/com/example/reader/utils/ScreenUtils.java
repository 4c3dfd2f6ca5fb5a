/*
 * Converts between dp and px by the display density from AppUtils' context.
 */
package com.example.reader.utils;

/**
 * dp / px conversions by the screen's density.
 */
public class ScreenUtils {

    private static float density() {
        return AppUtils.getAppContext().getResources().getDisplayMetrics().density;
    }

    public static int dpToPxInt(float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 15 dp at density 1.5 gives
        // 22.5 + 0.5, so 23.
        return (int) (dp * density() + 0.5f);
    }

    public static int pxToDpInt(float px) {
        return (int) (px / density() + 0.5f);
    }
}
