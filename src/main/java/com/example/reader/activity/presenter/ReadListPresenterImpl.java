/*
 * Passes a chapter-list request to the model with itself as the callback, and forwards the result
 * to the ReadView unchanged. On success, the catalogs list and the novel info may each be null
 * when the reply lacked them.
 */
package com.example.reader.activity.presenter;

import com.example.reader.activity.bean.Catalog;
import com.example.reader.activity.bean.NovelInfo;
import com.example.reader.activity.model.ReadModel;
import com.example.reader.activity.view.ReadView;

import java.util.HashMap;
import java.util.List;

public class ReadListPresenterImpl implements ReadListPresenter, ReadListPresenter.OnRequestListener {
    private ReadView view;
    private ReadModel model;

    public ReadListPresenterImpl(ReadView view, ReadModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void getChapterList(HashMap<String, String> map) {
        model.getChapterList(map, this);
    }

    @Override
    public void onSuccess(String message, List<Catalog> catalogs, NovelInfo info, boolean result) {
        view.onListSuccess(message, catalogs, info, result);
    }

    @Override
    public void onFailure(String message) {
        view.onListFailure(message);
    }
}
