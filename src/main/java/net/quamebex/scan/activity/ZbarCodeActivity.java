/*
 * Scans a QR code from the camera preview and returns the first decoded text. The camera exists
 * only between onResume and onPause, while the surface callbacks track whether the preview surface
 * exists; whichever of the two becomes ready second starts the preview. The luminance of each
 * frame goes to a QR reader, and the first success removes the frame callback, sets the result and
 * finishes.
 */
package net.quamebex.scan.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.quamebex.wytown.R;

import java.io.IOException;

/**
 * 扫描二维码: 相机预览帧交给 ZXing 解码, 第一次解出的文字以 "result" 返回
 */
public class ZbarCodeActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private Camera.Size previewSize;
    private SurfaceHolder holder;
    /**
     * Set by the surface callbacks so onResume knows whether it can start the preview itself.
     */
    private boolean surfaceReady;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zbar_code);
        holder = ((SurfaceView) findViewById(R.id.scan_preview)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open can throw when the camera is busy or not permitted, and returns null
            // when there is no back camera; both cases end the screen.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, R.string.scan_camera_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Rotates only the on-screen preview; the bytes passed to onPreviewFrame keep the sensor
        // orientation.
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // Read from the parameters just applied; onPreviewFrame uses it as each frame's width and
        // height.
        previewSize = parameters.getPreviewSize();
        camera.setPreviewCallback(this);
        if (surfaceReady) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release, so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Toast.makeText(this, R.string.scan_camera_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    // 预览帧(NV21), 只用亮度部分解码
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // An NV21 frame begins with width*height luminance bytes, which is all the source reads,
        // and the whole frame is the scan area.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Cleared at once so that no further frame is decoded while the activity finishes.
            camera.setPreviewCallback(null);
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // 这一帧没有二维码
        } finally {
            // Resets the reader after every frame, found or not, so no state carries into the next
            // decode.
            reader.reset();
        }
    }
}
