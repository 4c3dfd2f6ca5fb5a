/*
 * Drives ZbarCodeActivity through its camera's preview callback with NV21 frames built by hand. An
 * all-white frame must leave the activity running. A frame whose luma plane carries a QR code must
 * then set RESULT_OK, with the decoded text under the "result" extra. The preview size is read
 * from the activity's own camera, so the frames have the length its callback expects.
 */
package net.quamebex.scan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ZbarCodeActivityTest {

    @Test
    public void returnsTheTextOfTheFirstQrFrame() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        Activity scan = Robolectric.buildActivity(ZbarCodeActivity.class, new Intent(host, ZbarCodeActivity.class)).setup().get();
        // The private camera field is read by reflection so the test can feed frames through the
        // shadow of that very camera.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        // NV21 preview frames: a Y plane, then interleaved chroma
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        // 0xFF makes every luma byte full white, so the frame holds no dark pattern to decode; the
        // chroma bytes get the same value.
        Arrays.fill(blank, (byte) 0xFF);
        shadowOf(camera).invokePreviewCallback(blank);
        // A frame with nothing to decode must not end the scan.
        assertFalse(scan.isFinishing());

        // The code is rendered at the full preview size, so each matrix cell maps to one luma
        // pixel.
        BitMatrix code = new QRCodeWriter().encode("http://portal.example:8888/t?id=7", BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = blank.clone();
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the Y plane is darkened, at row-major index y*width+x. For example, a 640
                // by 480 preview would give 307200 luma bytes out of 460800 in all, and the chroma
                // tail stays white.
                if (code.get(x, y)) frame[y * size.width + x] = 0;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);

        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("http://portal.example:8888/t?id=7", shadowOf(scan).getResultIntent().getStringExtra("result"));
    }
}
