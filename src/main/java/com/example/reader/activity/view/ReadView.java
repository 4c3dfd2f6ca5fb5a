package com.example.reader.activity.view;

import com.example.reader.activity.bean.Catalog;
import com.example.reader.activity.bean.ChapterDetail;
import com.example.reader.activity.bean.NovelDetail;
import com.example.reader.activity.bean.NovelInfo;

import java.util.List;

/**
 * Callbacks for the three requests ReadActivity makes in order: book detail, chapter list, then
 * chapter content.
 */
public interface ReadView {
    void onNovelDetailSuccess(String entireJson, NovelDetail novel, boolean payStatus);
    void onNovelFailure(String error);

    void onListSuccess(String entireJson, List<Catalog> catalogs, NovelInfo novel, boolean payStatus);
    void onListFailure(String error);

    void onDetailSuccess(String entireJson, Catalog catalog, ChapterDetail chapterDetail, boolean payStatus);
    void onDetailFailure(String error);
}
