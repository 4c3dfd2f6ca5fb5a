/*
 * Checks that MainActivity passes a typed address to X5WebViewActivity trimmed of surrounding
 * spaces, and that a new MainActivity shows the same address again.
 */
package net.quamebex.wytown.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import net.quamebex.wytown.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void typedAddressIsKeptAndOpensTheWebView() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ((EditText) first.get().findViewById(R.id.et_ip)).setText(" http://portal.example:8888/h5 ");
        first.get().findViewById(R.id.btn_jump).performClick();
        Intent intent = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://portal.example:8888/h5", intent.getStringExtra(X5WebViewActivity.WEBVIEW_URL));
        // Running the first activity through pause, stop and destroy gives it the full end of its
        // lifecycle before a new one is built.
        first.pause().stop().destroy();

        // A separate instance must show the trimmed address, so the value has to outlive the first
        // activity.
        MainActivity next = Robolectric.setupActivity(MainActivity.class);
        assertEquals("http://portal.example:8888/h5",
                ((EditText) next.findViewById(R.id.et_ip)).getText().toString());
    }
}
