package com.example.reader.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import com.example.reader.activity.bean.Catalog;

import java.util.List;

/**
 * Flip style 1: the upper page slides off over the next one (or the previous one slides in over
 * the page), with a shadow at its edge.
 */
public class OverlappedWidget extends BaseReadView {

    private GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0x66000000, 0x00000000});

    public OverlappedWidget(Context context, String bookId, List<Catalog> chapters, OnReadStateChangeListener listener) {
        super(context, bookId, chapters, listener);
    }

    @Override
    protected void drawTurn(Canvas canvas) {
        float left = Math.max(-getWidth(), Math.min(0, offset()));
        Bitmap top = forward ? fromBitmap : toBitmap;
        canvas.drawBitmap(forward ? toBitmap : fromBitmap, 0, 0, null);
        canvas.drawBitmap(top, left, 0, null);
        int edge = (int) left + getWidth();
        shadow.setBounds(edge, 0, edge + getWidth() / 20, getHeight());
        shadow.draw(canvas);
    }
}
