/*
 * Sets the status and navigation bar style of an activity through ImmersionBar and chooses the
 * settings by API level. Below M (6.0), dark status-bar text is not available, so light layouts
 * get a gray status bar with light text instead. From Q (10), the navigation bar is coloured as
 * well. Each method builds one ImmersionBar.with(activity) chain and applies it with init.
 * destroyImmersion releases the ImmersionBar state for the activity.
 */
package net.quamebex.wytown.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import com.gyf.barlibrary.ImmersionBar;

import net.quamebex.wytown.R;

/**
 * 沉浸式状态栏工具
 */

public class ImmersionUtils {

    /**
     * 重置状态栏
     *
     * @param activity 界面
     */
    public static void resetImmersion(Activity activity) {
        // reset() drops the settings made earlier on this activity's bars before init applies the
        // defaults.
        ImmersionBar.with(activity).reset().init();
    }

    /**
     * 初始化沉浸式状态栏
     *
     * @param activity 界面
     */
    public static void initImmersion(Activity activity) {
        //android 10以上系统同时设置导航栏颜色
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below Q only the status bar is made transparent and the navigation bar keeps its
            // system look.
            ImmersionBar.with(activity)
                    .transparentStatusBar()
                    .init();
        } else {
            // From Q the navigation bar is also made white, with dark icons so they stay visible
            // on it.
            ImmersionBar.with(activity)
                    .transparentStatusBar()
                    .navigationBarColor(R.color.navigation_color_white)
                    .navigationBarDarkIcon(true)
                    .init();
        }
    }

    /**
     * 初始化沉浸式状态栏
     *
     * @param activity         界面
     * @param isDark           是否为深色状态栏
     * @param isFullScreen     是否为全屏截屏
     * @param isDarkNavigation 是否黑色导航栏图标
     */
    public static void initImmersion(Activity activity, boolean isDark, boolean isFullScreen, boolean isDarkNavigation) {
        // isFullScreen and isDarkNavigation take effect only from Q; below that they are not read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (isDark) {
                // Below M dark text is not available, so isDark gives a gray bar with light text
                // instead of a transparent one.
                ImmersionBar.with(activity)
                        .statusBarColor(R.color.status_color_gray)
                        .statusBarDarkFont(false)
                        .init();
            } else {
                // Transparent status bar with light text, and the content is drawn beneath it.
                ImmersionBar.with(activity)
                        .transparentStatusBar()
                        .statusBarDarkFont(false)
                        .init();
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // From M to below Q: a transparent status bar whose text is dark when isDark is true.
            ImmersionBar.with(activity)
                    .transparentStatusBar()
                    .statusBarDarkFont(isDark)
                    .init();
        } else {
            if (isFullScreen) {
                // transparentBar makes both bars transparent for full-screen content; isDark is
                // not used on this path.
                ImmersionBar.with(activity)
                        .transparentBar()
                        .navigationBarDarkIcon(isDarkNavigation)
                        .init();
            } else {
                // Non-full-screen from Q: as in the M branch, plus a white navigation bar with
                // dark icons. isDarkNavigation is ignored here.
                ImmersionBar.with(activity)
                        .transparentStatusBar()
                        .statusBarDarkFont(isDark)
                        .navigationBarColor(R.color.navigation_color_white)
                        .navigationBarDarkIcon(true)
                        .init();
            }
        }
    }

    /**
     * 初始化沉浸式状态栏
     *
     * @param activity         界面
     * @param isDark           是否为深色状态栏
     * @param beforeColor      原本颜色
     * @param afterColor       适配颜色
     * @param isDarkNavigation 是否黑色导航栏图标
     */
    public static void initImmersion(Activity activity, int beforeColor, boolean isDark, int afterColor, boolean isDarkNavigation) {
        //android 6.0以上系统更改状态栏字体颜色
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below M, isDark chooses gray over beforeColor, with light text either way;
            // afterColor and isDarkNavigation are used only from Q.
            if (isDark) {
                ImmersionBar.with(activity)
                        .statusBarColor(R.color.status_color_gray)
                        .statusBarDarkFont(false)
                        .fitsSystemWindows(true)
                        .init();
            } else {
                // fitsSystemWindows(true) pads the content below the status bar instead of letting
                // it draw underneath, unlike the transparent variants above.
                ImmersionBar.with(activity)
                        .statusBarColor(beforeColor)
                        .statusBarDarkFont(false)
                        .fitsSystemWindows(true)
                        .init();
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // beforeColor and afterColor go where ImmersionBar takes colour resource ids, the same
            // kind as the R.color values used elsewhere.
            ImmersionBar.with(activity)
                    .statusBarColor(beforeColor)
                    .statusBarDarkFont(isDark)
                    .fitsSystemWindows(true)
                    .init();
        } else {
            // From Q, afterColor colours the navigation bar and isDarkNavigation sets how dark its
            // icons are.
            ImmersionBar.with(activity)
                    .statusBarColor(beforeColor)
                    .statusBarDarkFont(isDark)
                    .navigationBarColor(afterColor)
                    .navigationBarDarkIcon(isDarkNavigation)
                    .fitsSystemWindows(true)
                    .init();
        }
    }

    /**
     * 初始化原生界面沉浸式状态栏
     *
     * @param activity 告知Activity
     */
    public static void initImmersionForNative(Activity activity) {
        //android 6.0以上系统更改状态栏字体颜色
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // All three branches use SOFT_INPUT_ADJUST_PAN, so the window pans rather than resizes
            // when the keyboard opens. Below M the bar is gray with light text.
            ImmersionBar.with(activity)
                    .statusBarColor(R.color.status_color_gray)
                    .statusBarDarkFont(false)
                    .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                    .fitsSystemWindows(true)
                    .init();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // From M to below Q: a white bar with dark text, which needs M or higher.
            ImmersionBar.with(activity)
                    .statusBarColor(R.color.status_color_white)
                    .statusBarDarkFont(true)
                    .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                    .fitsSystemWindows(true)
                    .init();
        } else {
            // From Q the navigation bar is also made white with dark icons, matching the status
            // bar.
            ImmersionBar.with(activity)
                    .statusBarColor(R.color.status_color_white)
                    .statusBarDarkFont(true)
                    .navigationBarColor(R.color.navigation_color_white)
                    .navigationBarDarkIcon(true)
                    .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                    .fitsSystemWindows(true)
                    .init();
        }
    }

    /**
     * 初始化h5页面沉浸式状态栏
     *
     * @param activity 告知Activity
     */
    public static void initImmersionForH5(Activity activity) {
        //android 6.0以上系统更改状态栏字体颜色
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // keyboardEnable(true) lets ImmersionBar move the layout for the soft keyboard, in
            // place of the pan mode that initImmersionForNative uses. The colours follow the same
            // API split as that method.
            ImmersionBar.with(activity)
                    .statusBarColor(R.color.status_color_gray)
                    .statusBarDarkFont(false)
                    .keyboardEnable(true)
                    .fitsSystemWindows(true)
                    .init();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // From M to below Q: a white status bar with dark text.
            ImmersionBar.with(activity)
                    .statusBarColor(R.color.status_color_white)
                    .statusBarDarkFont(true)
                    .keyboardEnable(true)
                    .fitsSystemWindows(true)
                    .init();
        } else {
            // From Q: adds a white navigation bar with dark icons.
            ImmersionBar.with(activity)
                    .statusBarColor(R.color.status_color_white)
                    .statusBarDarkFont(true)
                    .navigationBarColor(R.color.navigation_color_white)
                    .navigationBarDarkIcon(true)
                    .keyboardEnable(true)
                    .fitsSystemWindows(true)
                    .init();
        }
    }

    /**
     * 清除沉浸式状态栏
     *
     * @param activity 告知Activity
     */
    public static void destroyImmersion(Activity activity) {
        // Releases what ImmersionBar keeps for this activity; call it when the activity is
        // destroyed, after any of the init methods.
        ImmersionBar.with(activity).destroy();
    }

}
