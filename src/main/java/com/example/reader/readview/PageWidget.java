package com.example.reader.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.example.reader.activity.bean.Catalog;

import java.util.List;

/**
 * Flip style 0: a page curl. The page's corner goes to a point that follows the finger; the part
 * beyond the fold line (the perpendicular bisector of corner and point) is folded back over the
 * page, showing its shaded back, and uncovers the page beneath with a shadow along the fold.
 */
public class PageWidget extends BaseReadView {

    private Paint shadow = new Paint();
    private Matrix mirror = new Matrix();

    public PageWidget(Context context, String bookId, List<Catalog> chapters, OnReadStateChangeListener listener) {
        super(context, bookId, chapters, listener);
    }

    @Override
    protected void drawTurn(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        Bitmap top = forward ? fromBitmap : toBitmap;
        canvas.drawBitmap(forward ? toBitmap : fromBitmap, 0, 0, null);
        // The corner nearer the finger goes to (tx, ty): from the corner itself to a page width
        // beyond the left edge, where the whole page is folded away.
        float cy = downY < h / 2f ? 0 : h;
        float tx = w + 2 * Math.max(-w, Math.min(0, offset()));
        float ty = Math.max(0, Math.min(h, cy + touch.y - downY));
        float len = (float) Math.hypot(tx - w, ty - cy);
        if (len < 1) {
            canvas.drawBitmap(top, 0, 0, null);
            return;
        }
        float nx = (tx - w) / len, ny = (ty - cy) / len, mx = (tx + w) / 2, my = (ty + cy) / 2;
        Path kept = halfPlane(mx, my, nx, ny, 2 * (w + h));
        Path folded = halfPlane(mx, my, -nx, -ny, 2 * (w + h));

        canvas.save();
        canvas.clipPath(folded);
        shadow.setShader(new LinearGradient(mx, my, mx - nx * w / 12, my - ny * w / 12,
                0x66000000, 0x00000000, Shader.TileMode.CLAMP));
        canvas.drawPaint(shadow);
        canvas.restore();

        canvas.save();
        canvas.clipPath(kept);
        canvas.drawBitmap(top, 0, 0, null);
        // Mirror over the fold line: the folded part lands on the kept side as the page's back.
        float a = 2 * ny * ny - 1, b = -2 * nx * ny, d = 2 * nx * nx - 1;
        mirror.setValues(new float[]{a, b, mx - a * mx - b * my, b, d, my - b * mx - d * my, 0, 0, 1});
        canvas.concat(mirror);
        canvas.clipRect(0, 0, w, h);
        canvas.clipPath(folded);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawColor(0x55000000);
        canvas.restore();
    }

    /** The side of the line through (mx, my) across (nx, ny) that (nx, ny) points to. */
    private static Path halfPlane(float mx, float my, float nx, float ny, float k) {
        Path path = new Path();
        path.moveTo(mx - ny * k, my + nx * k);
        path.lineTo(mx + ny * k, my - nx * k);
        path.lineTo(mx + ny * k + nx * k, my - nx * k + ny * k);
        path.lineTo(mx - ny * k + nx * k, my + nx * k + ny * k);
        path.close();
        return path;
    }
}
