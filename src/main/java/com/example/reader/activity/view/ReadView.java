/*
 * Callbacks through which the three presenters report the success or failure of the novel detail,
 * chapter list and chapter detail requests back to the reading screen.
 */
package com.example.reader.activity.view;

import com.example.reader.activity.bean.Catalog;
import com.example.reader.activity.bean.ChapterDetail;
import com.example.reader.activity.bean.NovelDetail;
import com.example.reader.activity.bean.NovelInfo;

import java.util.List;

public interface ReadView {
    void onNovelDetailSuccess(String message, NovelDetail novel, boolean result);
    void onNovelFailure(String error);

    void onListSuccess(String message, List<Catalog> catalogs, NovelInfo novel, boolean result);
    void onListFailure(String error);

    void onDetailSuccess(String message, Catalog catalog, ChapterDetail chapterDetail, boolean result);
    void onDetailFailure(String error);
}
