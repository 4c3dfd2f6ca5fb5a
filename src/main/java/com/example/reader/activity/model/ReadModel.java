/*
 * Declares the three network requests a reader screen makes: novel detail, chapter list and
 * chapter text. Each takes the request parameters and reports its result asynchronously through
 * the matching presenter's listener.
 */
package com.example.reader.activity.model;

import com.example.reader.activity.bean.Catalog;
import com.example.reader.activity.presenter.NovelDetailPresenter;
import com.example.reader.activity.presenter.ReadDetailPresenter;
import com.example.reader.activity.presenter.ReadListPresenter;

import java.util.HashMap;

public interface ReadModel {

    void getNovelDetail(HashMap<String, String> map, NovelDetailPresenter.OnRequestListener listener);

    void getChapterList(HashMap<String, String> map, ReadListPresenter.OnRequestListener listener);

    void getChapterDetail(Catalog catalog, int position, HashMap<String, String> map,
                          ReadDetailPresenter.OnRequestListener listener);
}
