/*
 * Image helpers. pathToBase64 decodes a file at reduced resolution, re-encodes it as JPEG at the
 * given quality, and returns the bytes as Base64 text. getNetImage downloads an image from a URL
 * and decodes it.
 */
package net.quamebex.wytown.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageUtils {
    /**
     * ratio is the JPEG quality, from 0 to 100, handed to Bitmap.compress.
     */
    public static String pathToBase64(String imagePath, int ratio) {
        Bitmap bitmap = getSmallBitmap(imagePath);//压缩bitmap
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, ratio, baos);//压缩比例
        byte[] b = baos.toByteArray();
        Log.d("d", "压缩后的大小=" + b.length);
        // Base64.DEFAULT wraps the output with line breaks, so the string contains newlines.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * 根据路径获得图片并压缩，返回bitmap用于显示
     */
    private static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight in options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Aims for about 480x800. Only the sampling factor changes between the two decodes.
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }


    /**
     * 计算压缩比例值
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Takes the smaller ratio so that neither side shrinks below the target. Example:
            // 1600x3000 gives heightRatio round(3.75)=4 and widthRatio round(3.33)=3, so 3 is
            // used. Images within 480x800 keep 1.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static Bitmap getNetImage(String url) {
        Bitmap bitmap = null;
        // try-with-resources closes the stream. An I/O failure, or data that cannot be decoded,
        // returns null.
        try (InputStream in = new URL(url).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e("ImageUtils", e.getMessage());
        }
        return bitmap;
    }

}
