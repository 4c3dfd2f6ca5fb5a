/*
 * Tests the multi-image picker against a content provider registered under the media store's
 * authority. Three image paths are inserted, and the selector is set up for multiple picks capped
 * at two, with no camera tile. The picker activity is then built from the intent the selector
 * started. Clicking all three items must toast the cap message, and committing must return only
 * the first two paths.
 */
package net.quamebex.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import net.quamebex.wytown.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiImageSelectorTest {

    /** The media store, holding the rows a test inserts. */
    public static class Media extends ContentProvider {
        /**
         * Rows live only in this provider instance, in insert order.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return uri;
        }

        /**
         * Ignores the selection and sort order and returns every row, filling each requested
         * column from the stored values. A column that a row lacks gets null.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < values.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void picksUpToCountAndReturnsPaths() {
        // Registering under MediaStore.AUTHORITY sends the picker's image query to Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Activity host = Robolectric.setupActivity(Activity.class);
        List<String> paths = Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/c.jpg");
        for (String path : paths) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        // Camera off, at most two images, multiple selection and nothing preselected. start then
        // launches the picker from host with request code 101.
        MultiImageSelector selector = MultiImageSelector.create(host);
        selector.showCamera(false);
        selector.count(2);
        selector.multi();
        selector.origin(new ArrayList<String>());
        selector.start(host, 101);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        // The started intent carries those options, so building the picker from it reproduces a
        // real launch.
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, started).setup().get();

        GridView grid = picker.findViewById(R.id.mis_grid);
        assertEquals(3, grid.getAdapter().getCount());
        // The third click exceeds the count of 2 and is refused with a toast.
        for (int i = 0; i < 3; i++) grid.performItemClick(null, i, i);
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.mis_commit).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Only the first two clicked paths come back, in the order they were clicked.
        assertEquals(paths.subList(0, 2), shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }
}
