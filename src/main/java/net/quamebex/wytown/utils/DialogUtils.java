/*
 * Keeps one LoadingDialog in a static field shared by all show methods and hideProgress. The three
 * show methods differ only in the message text, and hideProgress dismisses the dialog and forgets
 * it.
 */
package net.quamebex.wytown.utils;

import android.content.Context;

import net.quamebex.wytown.loading.LoadingDialog;

public class DialogUtils {

    /**
     * Holds the dialog, and through it the Context it was built with, until hideProgress clears
     * the field.
     */
    private static LoadingDialog loadingDialog;

    public static void showLoadProgress(Context context) {
        // While a dialog is showing, later show calls are ignored, along with their context and
        // message; one dismissed with Back is replaced.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog(context, "加载中...");
            loadingDialog.show();
        }
    }

    public static void showSubmitProgress(Context context) {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog(context, "提交中...");
            loadingDialog.show();
        }
    }

    public static void showProgress(Context context, String info) {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog(context, info);
            loadingDialog.show();
        }
    }

    public static void hideProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field lets the next show call build a new dialog, with a new context
            // and message.
            loadingDialog = null;
        }
    }

}
