/*
 * Paints a view's background with one of six colour resources, chosen by its index in a fixed
 * table.
 */
package com.example.reader.manager;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.example.reader.R;

/**
 * Reading backgrounds: themes 0 to 5, 3 the default day theme, 5 night.
 */
public class ThemeManager {

    private static final int[] BACKGROUNDS = {R.color.read_theme_white, R.color.read_theme_yellow,
            R.color.read_theme_green, R.color.read_theme_day, R.color.read_theme_gray, R.color.read_theme_night};

    public static void setReaderTheme(int theme, View view) {
        // theme indexes BACKGROUNDS directly, so it must lie in 0 to 5; any other value throws
        // ArrayIndexOutOfBoundsException.
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), BACKGROUNDS[theme]));
    }
}
