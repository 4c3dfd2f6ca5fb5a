package com.example.reader.readview;

import android.content.Context;
import android.graphics.Canvas;

import com.example.reader.activity.bean.Catalog;

import java.util.List;

/**
 * Flip style 2: the page turns at once; while dragged it stays put.
 */
public class NoAimWidget extends BaseReadView {

    public NoAimWidget(Context context, String bookId, List<Catalog> chapters, OnReadStateChangeListener listener) {
        super(context, bookId, chapters, listener);
        duration = 0;
    }

    @Override
    protected void drawTurn(Canvas canvas) {
        canvas.drawBitmap(fromBitmap, 0, 0, null);
    }
}
