/*
 * Serves chapter-text requests by skipping the network when a cached chapter file exists and
 * otherwise asking the model. In both cases it forwards the outcome to the ReadView.
 */
package com.example.reader.activity.presenter;

import com.example.reader.activity.bean.Catalog;
import com.example.reader.activity.bean.ChapterDetail;
import com.example.reader.activity.model.ReadModel;
import com.example.reader.activity.view.ReadView;
import com.example.reader.manager.CacheManager;

import java.util.HashMap;

public class ReadDetailPresenterImpl implements ReadDetailPresenter, ReadDetailPresenter.OnRequestListener {
    private ReadView view;
    private ReadModel model;

    public ReadDetailPresenterImpl(ReadView view, ReadModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void getChapterDetail(Catalog catalog, int position, HashMap<String, String> map) {
        // The cache lookup uses the novel id together with the catalog's section number.
        if (CacheManager.getInstance().getChapterFile(catalog.getNOVEL_ID(),
                catalog.getSECTION_SN()) != null) {
            // A cache hit reports success with an empty message and a null detail, so the view
            // must read the text from the cached file rather than from the detail.
            onSuccess("", catalog, null, true);
        } else {
            model.getChapterDetail(catalog, position, map, this);
        }
    }

    @Override
    public void onSuccess(String message, Catalog catalog, ChapterDetail detail, boolean result) {
        view.onDetailSuccess(message, catalog, detail, result);
    }

    @Override
    public void onFailure(String message) {
        view.onDetailFailure(message);
    }
}
