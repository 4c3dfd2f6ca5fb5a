/*
 * Tests the crop screen end to end with native graphics. It writes a 200×100 PNG, left half red
 * and right half blue, and opens CropViewActivity on it with a circular frame. It then drags the
 * frame right and confirms. The saved result must be a small square whose inside is blue and whose
 * corner is transparent.
 */
package net.quamebex.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import net.quamebex.wytown.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropViewActivityTest {

    @Test
    public void cropsTheFramedAreaIntoANewFile() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // left half red, right half blue
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        for (int x = 100; x < 200; x++) for (int y = 0; y < 100; y++) picture.setPixel(x, y, Color.BLUE);
        File file = new File(host.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent intent = new Intent(host, CropViewActivity.class);
        intent.putExtra("crop_path", file.getPath());
        intent.putExtra("is_circle", true);
        // The extras give the picture's path and ask for a circular crop.
        Activity crop = Robolectric.buildActivity(CropViewActivity.class, intent).setup().get();

        // drag the frame from the middle all the way right, onto the blue half
        View view = crop.findViewById(R.id.crop_view);
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The 1000 px move goes far past the view's width, and the checks below expect the frame
        // to end over the blue half.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + 1000, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + 1000, y, 0));
        // Confirming must return RESULT_OK with the saved file's path under save_path.
        crop.findViewById(R.id.crop_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap out = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("save_path"));
        // The result must be square and under 100 px wide, with blue both at its centre and near
        // its left edge.
        assertTrue(out.getWidth() < 100 && out.getWidth() == out.getHeight());
        int mid = out.getWidth() / 2;
        assertEquals(Color.BLUE, out.getPixel(mid, mid));
        assertEquals(Color.BLUE, out.getPixel(2, mid));
        assertEquals(0, Color.alpha(out.getPixel(0, 0)));  // outside the circle
    }
}
