/*
 * Declares the request for one chapter's text, identified by its catalog entry and list position,
 * and the callback that receives the detail or an error.
 */
package com.example.reader.activity.presenter;

import com.example.reader.activity.bean.Catalog;
import com.example.reader.activity.bean.ChapterDetail;

import java.util.HashMap;

public interface ReadDetailPresenter {

    void getChapterDetail(Catalog catalog, int position, HashMap<String, String> map);

    interface OnRequestListener {
        void onSuccess(String message, Catalog catalog, ChapterDetail detail, boolean result);

        void onFailure(String message);
    }
}
