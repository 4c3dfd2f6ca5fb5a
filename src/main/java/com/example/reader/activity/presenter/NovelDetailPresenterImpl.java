/*
 * Passes a novel-detail request to the model with itself as the callback, and forwards the model's
 * success or failure straight to the ReadView. It keeps no state beyond the view and model it was
 * constructed with.
 */
package com.example.reader.activity.presenter;

import com.example.reader.activity.bean.NovelDetail;
import com.example.reader.activity.model.ReadModel;
import com.example.reader.activity.view.ReadView;

import java.util.HashMap;

public class NovelDetailPresenterImpl implements NovelDetailPresenter, NovelDetailPresenter.OnRequestListener {
    private ReadView view;
    private ReadModel model;

    public NovelDetailPresenterImpl(ReadView view, ReadModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void getNovelDetail(HashMap<String, String> map) {
        model.getNovelDetail(map, this);
    }

    @Override
    public void onSuccess(String message, NovelDetail detail, boolean result) {
        view.onNovelDetailSuccess(message, detail, result);
    }

    @Override
    public void onFailure(String message) {
        view.onNovelFailure(message);
    }
}
