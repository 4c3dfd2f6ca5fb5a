/*
 * Robolectric tests that drive ReadActivity as a user would, with the app server started before
 * each test. Each test opens a chapter by intent, turns pages by volume key and touch, and opens
 * the settings screen with a centre tap, feeding its result back. State is read from
 * SettingManager's saved progress for book 1, a pair of chapter and page, and from the chapter
 * files held by CacheManager. Waits go through await, so loading and server replies finish on the
 * main looper before anything is asserted.
 */
package com.example.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.reader.activity.view.ReadActivity;
import com.example.reader.activity.view.SettingActivity;
import com.example.reader.manager.CacheManager;
import com.example.reader.manager.SettingManager;
import com.example.reader.readview.BaseReadView;
import com.example.reader.readview.view.VipChapterViewImpl;
import com.example.reader.utils.SharedPreferencesUtil;

import net.quamebex.server.AppServer;
import net.quamebex.wytown.MainLooper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The reader opened as BaseJsActivity.read opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h160dp")
public class ReadActivityTest {

    /**
     * Both fields are set by open; view is the page widget, the first child of the reader's frame.
     */
    private ReadActivity activity;
    private BaseReadView view;

    @Before
    public void startServer() throws Exception {
        // Started before every test because opening a chapter requests its list and text from it.
        AppServer.start();
    }

    @Test
    public void opensNamedChapterAndDrawsIt() throws Exception {
        // Chapter id 102 is the book's second chapter, so the saved progress starts at chapter 2.
        open("2001", "102");
        assertEquals(2, progress()[0]);
        // A battery broadcast with level 80 should show in the page footer. Idling the looper
        // delivers it before the draw.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        shadowOf(Looper.getMainLooper()).idle();
        // Draws into an off-screen bitmap of the view's size and joins every text draw call from
        // the shadow canvas with '|'. That lets the checks match the title and the first line as
        // consecutive draws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = Shadow.extract(canvas);
        StringBuilder drawn = new StringBuilder();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            drawn.append(shadow.getDrawnTextEvent(i).text).append('|');
        }
        assertTrue(drawn.toString(), drawn.toString().contains("第二章 梅花木箱|\u3000\u3000吃过早饭，林远打开了木箱。"));
        assertTrue(drawn.toString(), drawn.toString().contains("|80%"));
    }

    @Test
    public void turningPastLastPageOpensNextChapter() throws Exception {
        open("2001", "101");
        // the key that turns the page on key-up is kept from the volume on key-down
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        pages();
        // After pages() has turned from chapter 1 into chapter 2, the page must be 0, the first
        // one.
        assertEquals(0, progress()[1]);
        // onChapterChanged(2) made the reader preload chapter 3
        await(() -> CacheManager.getInstance().getChapterFile("1", 3) != null);
    }

    @Test
    public void eachFlipStyleTurnsForwardAndBack() throws Exception {
        // Runs the same swipe for flip styles 0, 1 and 2, saving each style before the reader is
        // opened.
        for (int style = 0; style < 3; style++) {
            SharedPreferencesUtil.getInstance().putInt("flipStyle", style);
            open("2001", "101");
            int[] start = progress();
            int w = view.getWidth(), y = view.getHeight() / 2;
            // A drag from 90% to 10% of the width, passing the middle, should turn one page
            // forward.
            touch(MotionEvent.ACTION_DOWN, w * 0.9f, y);
            touch(MotionEvent.ACTION_MOVE, w * 0.5f, y * 1.5f);
            // the style draws the page halfway through its motion
            view.draw(new Canvas(Bitmap.createBitmap(w, y * 2, Bitmap.Config.ARGB_8888)));
            touch(MotionEvent.ACTION_MOVE, w * 0.1f, y);
            touch(MotionEvent.ACTION_UP, w * 0.1f, y);
            // Progress is folded into chapter*10000+page so one comparison covers both. For
            // example, chapter 1 page 0 gives 10000 and chapter 1 page 1 gives 10001.
            assertNotEquals(Arrays.toString(start), start[0] * 10000 + start[1], progress()[0] * 10000 + progress()[1]);
            // A tap at the left edge with no drag turns back, which must restore the starting
            // chapter and page exactly.
            touch(MotionEvent.ACTION_DOWN, w * 0.1f, y);
            touch(MotionEvent.ACTION_UP, w * 0.1f, y);
            assertEquals(Arrays.toString(start), Arrays.toString(progress()));
        }
    }

    @Test
    public void biggerFontGivesMorePages() throws Exception {
        open("2001", "101");
        // Counts pages at the default size, then clicks the setting entry and moves the font seek
        // bar to 10.
        int small = pages();
        SettingActivity setting = settings();
        setting.findViewById(R.id.tv_setting).performClick();
        SeekBar seekBar = setting.findViewById(R.id.seekbarFontSize);
        seekBar.setProgress(10);
        // Reopening chapter 1 paginates it again at the new size, so the page count must grow.
        view.jumpToChapter(1);
        assertTrue(small + " pages at the small size", pages() > small);
        // Seek bar progress 10 must map to 29 dp, saved in pixels: 29 at density 1, 58 at density
        // 2.
        assertEquals(SettingManager.getInstance().getReadFontSize(), Math.round(29 * view.getResources().getDisplayMetrics().density));
    }

    @Test
    public void paidChapterShowsOverlayUntilBought() throws Exception {
        // User 2005 opening chapter 103 gets the paid-chapter overlay as a second child of the
        // frame, with the page view hidden.
        open("2005", "103");
        FrameLayout frame = activity.findViewById(R.id.flReadWidget);
        await(() -> frame.getChildCount() == 2);
        assertTrue(frame.getChildAt(1) instanceof VipChapterViewImpl);
        assertEquals(View.GONE, view.getVisibility());
        // Buying this chapter and confirming the dialog must remove the overlay and show the page
        // again.
        frame.getChildAt(1).findViewById(R.id.tv_buy_chapter).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> frame.getChildCount() == 1);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void refusedPurchaseToastsServerMessage() throws Exception {
        // User 2009 tries to buy the whole book. The server refuses, its message is toasted, and
        // the overlay stays.
        open("2009", "104");
        FrameLayout frame = activity.findViewById(R.id.flReadWidget);
        await(() -> frame.getChildCount() == 2);
        frame.getChildAt(1).findViewById(R.id.tv_buy_book).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("金豆不足"));
        assertEquals(2, frame.getChildCount());
    }

    @Test
    public void settingPage() throws Exception {
        open("2001", "101");
        SettingActivity setting = settings();
        TextView night = setting.findViewById(R.id.tv_night);
        // Tapping night mode must save isNight and relabel the button.
        night.performClick();
        assertTrue(SharedPreferencesUtil.getInstance().getBoolean("isNight", false));
        assertEquals("日间", night.getText().toString());

        RecyclerView catalog = setting.findViewById(R.id.rv_catalog);
        // Measuring and laying out the catalog by hand at 600×600 makes its rows bind, so the
        // holder at position 1 exists to click.
        catalog.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        catalog.layout(0, 0, 600, 600);
        catalog.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking the second catalog row should finish the settings screen. Once its result is
        // passed back, the reader must reach chapter 2.
        returnResult(setting);
        await(() -> progress()[0] == 2);

        setting = settings();
        // The toolbar's left button returns a result that must make the reader finish.
        setting.findViewById(R.id.toolbar_left).performClick();
        returnResult(setting);
        assertTrue(activity.isFinishing());
    }

    private void open(String user, String chapterId) throws Exception {
        // A plain activity serves only as the intent's context. The extras carry the user, book 1,
        // the book name and the chapter id, as a caller passes them.
        Intent intent = new Intent(Robolectric.setupActivity(Activity.class), ReadActivity.class)
                .putExtra("user_id", user).putExtra("book_id", "1")
                .putExtra("book_name", "青石镇旧事").putExtra("chapter_id", chapterId);
        activity = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        view = (BaseReadView) ((FrameLayout) activity.findViewById(R.id.flReadWidget)).getChildAt(0);
        // Waits for the page view to be prepared, then idles the looper so posted work settles
        // before the test reads the view.
        await(() -> view.isPrepared);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The current chapter's pages, counted by volume-down turns until the next chapter opens. */
    private int pages() throws Exception {
        int chapter = progress()[0], n = 0;
        // Waits until the next chapter is cached before turning. Each turn counts, including the
        // one that leaves the chapter, so a three-page chapter gives 3. The cap of 50 stops a
        // chapter that never changes from looping forever.
        await(() -> CacheManager.getInstance().getChapterFile("1", chapter + 1) != null);
        do {
            activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, null);
            n++;
        } while (progress()[0] == chapter && n < 50);
        return n;
    }

    private SettingActivity settings() {
        // A still tap in the middle of the page is expected to start SettingActivity. The started
        // intent is then used to build that activity.
        touch(MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private void returnResult(SettingActivity setting) {
        assertTrue(setting.isFinishing());
        // Hands the finished settings screen's result code and data to the reader's
        // onActivityResult, as the framework would.
        shadowOf(activity).receiveResult(new Intent(activity, SettingActivity.class),
                shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
    }

    private int[] progress() {
        // The saved chapter and page for book 1.
        return SettingManager.getInstance().getReadProgress("1");
    }

    private void touch(int action, float x, float y) {
        // Uses the current uptime as both down time and event time and sends each event straight
        // to the page view.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Gives MainLooper.idleUntil a limit of 10000 and the condition. If it returns false, the
        // test fails with the latest toast text as its message, which shows any error the app
        // toasted.
        assertTrue(ShadowToast.getTextOfLatestToast(), MainLooper.idleUntil(10000, done));
    }
}
