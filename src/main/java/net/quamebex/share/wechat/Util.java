/*
 * Turns a Bitmap into compressed bytes, either as a full PNG or as a JPEG of its top-left square,
 * optionally recycling the source once it has been compressed or drawn.
 */
package net.quamebex.share.wechat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class Util {
    private static final String TAG = "Util";

    /**
     * Bitmap对象转为byte[]数组
     *
     * @param bmp          Bitmap对象
     * @param needRecycled 是否需要回收
     * @return byte数组
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycled) {
        // 创建字节数组输出流对象
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect here and the whole bitmap is
        // kept.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycled) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so the bytes taken above stay valid
            // whatever happens here.
            output.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Bitmap对象转为byte[]数组
     *
     * @param bmp          Bitmap对象
     * @param needRecycled 是否需要回收
     * @return byte数组
     */
    public static byte[] bmpToByteArray1(final Bitmap bmp, final boolean needRecycled) {
        int width;
        int height;
        //将Bitmap左上角的正方形区域绘制到宽、高都相等的Bitmap上
        if (bmp.getHeight() > bmp.getWidth()) {
            width = bmp.getWidth();
            height = bmp.getWidth();
        } else {
            width = bmp.getHeight();
            height = bmp.getHeight();
        }
        Bitmap squareBitmap = Bitmap
                .createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(squareBitmap);
        canvas.drawBitmap(bmp, new Rect(0, 0, width,
                height), new Rect(0, 0, width, height), null);
        if (needRecycled) {
            bmp.recycle();
        }
        ByteArrayOutputStream output =
                new ByteArrayOutputStream();
        squareBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                output);
        squareBitmap.recycle();
        byte[] result =
                output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }
}
