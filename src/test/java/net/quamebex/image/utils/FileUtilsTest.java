/*
 * Checks that FileUtils.startTakePhoto starts an image-capture request for a result, carrying the
 * given request code and an output URI from the app's file provider. It also checks that bytes
 * written through that URI end up in the file whose path the call returned. The activity comes
 * from Robolectric, which also records the intents started and resolves the provider URI for the
 * content resolver.
 */
package net.quamebex.image.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void startsCaptureIntoTheReturnedPath() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // as on a device, DCIM lies in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());

        // 102 is passed straight through: the assertion below only checks that the started request
        // carries the same code.
        String path = FileUtils.startTakePhoto(activity, 102);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(102, started.requestCode);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output must be a content URI under this provider authority and not a plain file URI,
        // so the camera app writes through the app's FileProvider.
        assertEquals("net.quamebex.wytown.fileprovider", output.getAuthority());
        // what the camera app writes to the output lands in the returned file
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Three bytes written through the URI must read back as exactly three bytes at the
        // returned path, which shows that the URI and the path name one file.
        assertEquals(3, Files.readAllBytes(Paths.get(path)).length);
    }
}
