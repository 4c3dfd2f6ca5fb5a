/*
 * Robolectric tests of two app-wide behaviours. The first checks that an exception thrown on a
 * plain background thread ends up logged under the tag "MyApp:" once the main looper has run. The
 * second checks the share dialog: its copy-link item puts the content URL on the clipboard, shows
 * a toast and dismisses the dialog, and a memory trim for hidden UI also closes a dialog that is
 * showing.
 */
package net.quamebex.wytown.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Looper;
import android.widget.GridView;

import net.quamebex.wytown.R;
import net.quamebex.wytown.dialog.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void crashOfAThreadReachesTheHandler() throws Exception {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        // The main looper is drained before the log is read, so any work the crash handling posted
        // there has run.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first entry under the tag is read, so an earlier log under "MyApp:" in the same
        // run would make this fail.
        assertTrue(ShadowLog.getLogsForTag("MyApp:").get(0).msg.contains("boom"));
    }

    @Test
    public void shareDialogCopiesLinkAndClosesInBackground() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShareDialog dialog = new ShareDialog(activity).setOption("{\"contentUrl\":\"http://portal.example:8888/n/1\"}");
        dialog.show();
        GridView grid = dialog.getContentView().findViewById(R.id.gv_share);
        // The grid is measured and laid out so that its item views exist as children;
        // getChildAt(5) is the sixth item, which this test treats as copy-link.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.getChildAt(5).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://portal.example:8888/n/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // Reshowing the dialog tests the second way it closes: the app's UI being hidden. The
        // looper is idled so that any posted dismissal runs before the check.
        dialog.show();
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
