/*
 * Shows a bitmap scaled to fit and centred, shades the image outside a square or circular frame,
 * and cuts the framed part out as a new bitmap. fit sets the image-to-view matrix and the
 * on-screen image rectangle and resets the frame; it runs on setImage and on every size change.
 * Touch moves or resizes the frame in view coordinates, keeping it square and inside the image.
 * getCroppedBitmap maps the frame back through the inverse matrix to bitmap pixels, so setImage
 * must come first.
 */
package net.quamebex.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片上的裁切框(方形或圆形): 框内拖动移动, 拖动框边缘改变大小
 */
public class CropView extends View {

    private Bitmap bitmap;
    private boolean circle;
    private final Matrix matrix = new Matrix();
    /**
     * Where the bitmap lands on screen, in view coordinates.
     */
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shade = new Path();
    /**
     * Smallest half-side of the frame, 24 dp, unless the image's shorter side is less than twice
     * that.
     */
    private final float minHalf;
    private boolean sizing;
    private float lastX, lastY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        minHalf = 24 * density;
        shadePaint.setColor(0x99000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
    }

    public void setImage(Bitmap bitmap, boolean circle) {
        this.bitmap = bitmap;
        this.circle = circle;
        // fit returns early while the view has no size; onSizeChanged lays the image out once it
        // is measured.
        fit(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(w, h);
    }

    // 图片居中显示, 裁切框为居中的正方形
    private void fit(int w, int h) {
        if (bitmap == null || w == 0 || h == 0) {
            return;
        }
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // CENTER keeps the aspect ratio: a 1000x500 bitmap in a 500x500 view scales by 0.5 to
        // imageRect (0,125,500,375), and half is 100, so the frame is (150,150,350,350).
        matrix.setRectToRect(src, new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        matrix.mapRect(imageRect, src);
        float half = Math.min(imageRect.width(), imageRect.height()) * 0.4f;
        frame.set(imageRect.centerX() - half, imageRect.centerY() - half, imageRect.centerX() + half, imageRect.centerY() + half);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        shade.reset();
        // With EVEN_ODD, the area inside both the image rectangle and the frame is left unfilled,
        // so only the image outside the frame is darkened.
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(imageRect, Path.Direction.CW);
        if (circle) {
            shade.addCircle(frame.centerX(), frame.centerY(), frame.width() / 2, Path.Direction.CW);
            canvas.drawPath(shade, shadePaint);
            canvas.drawCircle(frame.centerX(), frame.centerY(), frame.width() / 2, framePaint);
        } else {
            shade.addRect(frame, Path.Direction.CW);
            canvas.drawPath(shade, shadePaint);
            canvas.drawRect(frame, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float dx = x - frame.centerX();
        float dy = y - frame.centerY();
        float half = frame.width() / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 离中心超过框的 3/4 算拖动边缘
                sizing = Math.max(Math.abs(dx), Math.abs(dy)) > half * 0.75f;
                break;
            case MotionEvent.ACTION_MOVE:
                if (sizing) {
                    // The centre stays put; the new half-side is the finger's larger axis distance
                    // from it, so edges and corners both resize.
                    half = Math.max(Math.abs(dx), Math.abs(dy));
                } else {
                    // lastX and lastY are set at the end of every event, including the down, so
                    // each move shifts by the finger's step since the previous event.
                    frame.offset(x - lastX, y - lastY);
                }
                float cx = Math.max(imageRect.left, Math.min(imageRect.right, frame.centerX()));
                float cy = Math.max(imageRect.top, Math.min(imageRect.bottom, frame.centerY()));
                // The half-side is kept between minHalf and half the image's shorter side; for a
                // 500x250 image and half 200, room is min(125, 200) = 125.
                float room = Math.min(Math.min(imageRect.width(), imageRect.height()) / 2, Math.max(minHalf, half));
                // Pushing the centre in by room keeps the whole frame on the image; when room is
                // half the shorter side, the centre is fixed on that axis.
                cx = Math.max(imageRect.left + room, Math.min(imageRect.right - room, cx));
                cy = Math.max(imageRect.top + room, Math.min(imageRect.bottom - room, cy));
                frame.set(cx - room, cy - room, cx + room, cy + room);
                invalidate();
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * 框内的图片(圆形时框外透明)
     */
    public Bitmap getCroppedBitmap() {
        Matrix inverse = new Matrix();
        // The inverse maps view to bitmap pixels: frame (150,150,350,350) in the example above
        // becomes (300,50,700,450).
        matrix.invert(inverse);
        RectF area = new RectF();
        inverse.mapRect(area, frame);
        int left = Math.max(0, Math.round(area.left));
        int top = Math.max(0, Math.round(area.top));
        // The frame is square, so only its width is used, cut down where rounding would pass the
        // bitmap's right or bottom edge.
        int size = Math.min(Math.round(area.width()), Math.min(bitmap.getWidth() - left, bitmap.getHeight() - top));
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, size, size);
        if (!circle) {
            return cropped;
        }
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the cropped pixels only where the circle was drawn; the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return out;
    }
}
