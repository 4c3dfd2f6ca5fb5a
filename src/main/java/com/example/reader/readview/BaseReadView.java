package com.example.reader.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.example.reader.activity.bean.Catalog;
import com.example.reader.manager.CacheManager;
import com.example.reader.manager.SettingManager;
import com.example.reader.manager.ThemeManager;
import com.example.reader.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lays a chapter's stored text out in pages and turns them. A turn is decided when the finger
 * lifts (or at once for a tap or a volume key); the flip styles only draw its motion, between a
 * snapshot of the page left ("from") and the page turned to ("to").
 */
public abstract class BaseReadView extends View {

    public boolean isPrepared = false;

    private String bookId;
    private List<Catalog> chapters;
    private OnReadStateChangeListener listener;

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;
    private String time = new SimpleDateFormat("HH:mm").format(new Date());
    /** 100 minus the charge, as the battery broadcast's level is passed in. */
    private int battery = 0;

    private int chapter;
    private String text;
    private List<Page> pages;
    private int page;
    /** Character position of the page shown, kept when the pages are laid out again. */
    private int pageStart;

    private int tChapter, tPage;
    private String tText;
    private List<Page> tPages;

    protected Bitmap fromBitmap, toBitmap;
    protected PointF touch = new PointF();
    protected float downX, downY;
    protected boolean forward;
    /** A turn is being dragged or animated; onDraw leaves it to drawTurn. */
    protected boolean turning;
    protected int duration = 400;
    private boolean moved, dragging, commit;
    private Scroller scroller;

    private static class Page {
        int start, end;
        List<String> lines = new ArrayList<>();

        Page(int start) {
            this.start = start;
        }
    }

    public BaseReadView(Context context, String bookId, List<Catalog> chapters, OnReadStateChangeListener listener) {
        super(context);
        this.bookId = bookId;
        this.chapters = chapters;
        this.listener = listener;
        density = getResources().getDisplayMetrics().density;
        scroller = new Scroller(context);
        textPaint.setTextSize(SettingManager.getInstance().getReadFontSize());
        infoPaint.setTextSize(12 * density);
    }

    /**
     * Draws one frame of a turn, the "from" page going to the "to" page as far as
     * {@link #offset()} says.
     */
    protected abstract void drawTurn(Canvas canvas);

    /**
     * How far the turn has gone: from 0 (the "to" page hidden for a forward turn) to -width
     * (the upper page gone) for a forward turn, -width to 0 for a backward one.
     */
    protected float offset() {
        return (forward ? 0 : -getWidth()) + touch.x - downX;
    }

    public void init(int theme) {
        setTheme(theme);
        int[] progress = SettingManager.getInstance().getReadProgress(bookId);
        if (open(progress[0], progress[1])) {
            isPrepared = true;
        }
    }

    public void jumpToChapter(int chapter) {
        open(chapter, 0);
    }

    private boolean open(int chapter, int position) {
        finishTurn();
        String text = load(chapter);
        if (text == null) {
            return false;
        }
        this.chapter = chapter;
        this.text = text;
        pageStart = position;
        layoutPages();
        listener.onChapterChanged(chapter);
        pageChanged();
        return true;
    }

    /**
     * The stored text of a chapter, or null (reported) when it is not stored yet.
     */
    private String load(int chapter) {
        File file = CacheManager.getInstance().getChapterFile(bookId, chapter);
        if (file == null) {
            listener.onLoadChapterFailure(chapter);
            return null;
        }
        return FileUtils.getFileOutputString(file.getPath(), "UTF-8");
    }

    private float lineHeight() {
        return textPaint.getTextSize() * 1.5f;
    }

    private List<Page> paginate(String text) {
        float top = 28 * density, bottom = 28 * density, margin = 16 * density;
        int perPage = Math.max(1, (int) ((getHeight() - top - bottom) / lineHeight()));
        List<Page> pages = new ArrayList<>();
        Page page = new Page(0);
        int pos = 0;
        while (pos < text.length()) {
            int end = text.indexOf('\n', pos);
            end = end < 0 ? text.length() : end;
            int n = end == pos ? 0 : Math.max(1, textPaint.breakText(text.substring(pos, end), true, getWidth() - 2 * margin, null));
            page.lines.add(text.substring(pos, pos + n));
            pos += n;
            if (pos == end) {
                pos++;
            }
            if (page.lines.size() == perPage) {
                page.end = Math.min(pos, text.length());
                pages.add(page);
                page = new Page(page.end);
            }
        }
        if (pages.isEmpty() || !page.lines.isEmpty()) {
            page.end = text.length();
            pages.add(page);
        }
        return pages;
    }

    /** Lays the chapter out again at the page holding pageStart; waits for the view's size. */
    private void layoutPages() {
        if (text == null || getWidth() == 0) {
            return;
        }
        pages = paginate(text);
        page = pages.size() - 1;
        while (page > 0 && pages.get(page).start > pageStart) {
            page--;
        }
        invalidate();
    }

    private void pageChanged() {
        if (pages != null) {
            Page p = pages.get(page);
            pageStart = p.start;
            SettingManager.getInstance().saveReadProgress(bookId, chapter, p.start, p.end);
        }
        listener.onPageChanged(chapter, page);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == 0 || h == 0) {
            return;
        }
        turning = false;
        fromBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        toBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layoutPages();
    }

    private void drawPage(Canvas canvas, int chapter, List<Page> pages, int index) {
        Drawable bg = getBackground();
        if (bg != null) {
            bg.setBounds(0, 0, getWidth(), getHeight());
            bg.draw(canvas);
        }
        float margin = 16 * density, y = 20 * density;
        canvas.drawText(chapters.get(chapter - 1).getSECTION_TITLE(), margin, y, infoPaint);
        for (String line : pages.get(index).lines) {
            y += lineHeight();
            canvas.drawText(line, margin, y, textPaint);
        }
        float bottom = getHeight() - 10 * density;
        String number = (index + 1) + "/" + pages.size();
        canvas.drawText(number, getWidth() - margin - infoPaint.measureText(number), bottom, infoPaint);
        // Battery: an outline filled as far as the charge, then the time.
        int charge = 100 - battery;
        Paint.Style style = infoPaint.getStyle();
        infoPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(margin, bottom - 9 * density, margin + 20 * density, bottom, infoPaint);
        infoPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(margin, bottom - 9 * density, margin + 20 * density * charge / 100, bottom, infoPaint);
        infoPaint.setStyle(style);
        canvas.drawText(charge + "%  " + time, margin + 24 * density, bottom, infoPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pages == null) {
            return;
        }
        if (turning) {
            drawTurn(canvas);
        } else {
            drawPage(canvas, chapter, pages, page);
        }
    }

    /**
     * Finds the page next to the one shown and draws both for the turn; false at the book's
     * first or last page, or when the chapter turned to is not stored yet.
     */
    private boolean prepareTurn(boolean forward) {
        finishTurn();
        if (pages == null) {
            return false;
        }
        tChapter = chapter;
        tText = text;
        tPages = pages;
        tPage = page + (forward ? 1 : -1);
        if (tPage < 0 || tPage >= pages.size()) {
            tChapter = chapter + (forward ? 1 : -1);
            if (tChapter < 1 || tChapter > chapters.size() || (tText = load(tChapter)) == null) {
                return false;
            }
            tPages = paginate(tText);
            tPage = forward ? 0 : tPages.size() - 1;
        }
        this.forward = forward;
        drawPage(new Canvas(fromBitmap), chapter, pages, page);
        drawPage(new Canvas(toBitmap), tChapter, tPages, tPage);
        turning = true;
        return true;
    }

    /** Shows the page turned to and reports it. */
    private void commitTurn() {
        boolean chapterChanged = tChapter != chapter;
        chapter = tChapter;
        text = tText;
        pages = tPages;
        page = tPage;
        listener.onFlip();
        if (chapterChanged) {
            listener.onChapterChanged(chapter);
        }
        pageChanged();
    }

    /** Lets the finger's turn run to its end (or back) with the style's motion. */
    private void animateTurn() {
        float endX = downX + (commit ? (forward ? -getWidth() : getWidth()) : 0);
        if (duration == 0) {
            touch.set(endX, downY);
            finishTurn();
            return;
        }
        scroller.startScroll((int) touch.x, (int) touch.y, (int) (endX - touch.x), (int) (downY - touch.y), duration);
        invalidate();
    }

    private void finishTurn() {
        scroller.forceFinished(true);
        turning = false;
        dragging = false;
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (!turning || dragging) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            touch.set(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else {
            finishTurn();
        }
    }

    /** A tap, a volume key: turns at once, drawn from the page's edge. */
    private void turn(boolean forward, float y) {
        if (prepareTurn(forward)) {
            downX = forward ? getWidth() - 1 : 1;
            downY = y;
            touch.set(downX, downY);
            commit = true;
            commitTurn();
            animateTurn();
        }
    }

    public void nextPage() {
        turn(true, getHeight() - 1);
    }

    public void prePage() {
        turn(false, getHeight() - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isPrepared) {
            return true;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                finishTurn();
                downX = e.getX();
                downY = e.getY();
                touch.set(downX, downY);
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move past the slop decides the gesture's direction, once.
                if (!moved && Math.abs(e.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                    dragging = prepareTurn(e.getX() < downX);
                }
                if (dragging) {
                    touch.set(e.getX(), e.getY());
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    commit = forward ? e.getX() < downX : e.getX() > downX;
                    if (commit) {
                        commitTurn();
                    }
                    animateTurn();
                } else if (!moved && e.getAction() == MotionEvent.ACTION_UP) {
                    if (downX < getWidth() / 3f) {
                        turn(false, downY);
                    } else if (downX > getWidth() * 2 / 3f) {
                        turn(true, downY);
                    } else {
                        listener.onCenterClick();
                    }
                }
                break;
        }
        return true;
    }

    public void setTextColor(int textColor, int titleColor) {
        textPaint.setColor(textColor);
        infoPaint.setColor(titleColor);
        invalidate();
    }

    /** Lays the chapter out again at the same place and keeps the size for the next start. */
    public void setFontSize(int px) {
        textPaint.setTextSize(px);
        SettingManager.getInstance().saveFontSize(px);
        finishTurn();
        layoutPages();
    }

    public void setTheme(int theme) {
        ThemeManager.setReaderTheme(theme, this);
    }

    public void setBattery(int battery) {
        this.battery = battery;
        invalidate();
    }

    public void setTime(String time) {
        this.time = time;
        invalidate();
    }
}
