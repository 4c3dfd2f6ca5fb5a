/*
 * Crops an image file: onCreate reads the path and circle flag from the intent, decodes a bitmap
 * sized to the screen and hands it to the crop view. The OK button writes the crop to a PNG in the
 * cache directory and returns its absolute path. Cancel, or a file that cannot be decoded, ends
 * the screen without setting a result, so the caller sees a cancel.
 */
package net.quamebex.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import net.quamebex.wytown.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁切: 传入 "crop_path"、"is_circle", 裁切后的文件路径以 "save_path" 返回
 */
public class CropViewActivity extends AppCompatActivity {

    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_view);
        cropView = findViewById(R.id.crop_view);
        // A missing extra or an unreadable file makes decode return null, and the screen then ends
        // here before any button is wired.
        Bitmap bitmap = decode(getIntent().getStringExtra("crop_path"));
        if (bitmap == null) {
            Toast.makeText(this, R.string.crop_load_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        cropView.setImage(bitmap, getIntent().getBooleanExtra("is_circle", false));

        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.crop_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    // 按屏幕大小缩小读取, 避免大图占满内存
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int max = Math.max(dm.widthPixels, dm.heightPixels);
        options.inSampleSize = 1;
        // Doubles the sample size while the halved image would still be at least the screen's long
        // side. Example: a 1920 long side and a 4000x3000 image give 4000/2=2000 ≥ 1920, so the
        // size becomes 2; then 4000/4=1000 stops the loop, and about 2000x1500 is decoded.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= max) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private void save() {
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
        // The timestamp gives each save a new file; if the stream throws, a toast shows and the
        // screen stays open, so the user can try again.
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropView.getCroppedBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, R.string.crop_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("save_path", file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }
}
