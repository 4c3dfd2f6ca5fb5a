package com.example.reader.readview;

/**
 * What the read view reports to its screen. Chapters are one-based, as Catalog SECTION_SN.
 */
public interface OnReadStateChangeListener {

    void onChapterChanged(int chapter);

    void onPageChanged(int chapter, int page);

    /**
     * The chapter's text is not stored yet.
     */
    void onLoadChapterFailure(int chapter);

    void onCenterClick();

    void onFlip();
}
