/*
 * Untitled dialog with a transparent window background that shows the given text in its loading
 * layout; Back cancels it, touches outside do not.
 */
package net.quamebex.wytown.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import net.quamebex.wytown.R;

public class LoadingDialog extends Dialog {

    private TextView TvState;
    private int colorResource = android.R.color.transparent;

    public LoadingDialog(Context mContext, String info) {
        super(mContext);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(colorResource);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setContentView(R.layout.dialog_loading);
        TvState = findViewById(R.id.tv_dialog_state);
        TvState.setText(info);
    }
}
