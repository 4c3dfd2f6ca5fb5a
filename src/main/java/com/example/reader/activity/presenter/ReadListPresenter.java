/*
 * Declares the request for a novel's chapter list and the callback that receives the catalog
 * entries and novel info, or an error message.
 */
package com.example.reader.activity.presenter;

import com.example.reader.activity.bean.Catalog;
import com.example.reader.activity.bean.NovelInfo;

import java.util.HashMap;
import java.util.List;

public interface ReadListPresenter {

    void getChapterList(HashMap<String, String> map);

    interface OnRequestListener {
        void onSuccess(String message, List<Catalog> catalogs, NovelInfo info, boolean result);

        void onFailure(String message);
    }
}
