/*
 * Connects the purchase view to the model. buyChapter hands the request to the model with this
 * object as the listener, and each model callback is forwarded unchanged to the view. It holds no
 * state beyond the two references supplied at construction.
 */
package com.example.reader.readview.presenter;

import com.example.reader.readview.model.VipChapterModel;
import com.example.reader.readview.view.VipChapterView;

import java.util.HashMap;

public class BuyChapterPresenterImpl implements BuyChapterPresenter, BuyChapterPresenter.OnRequestListener {

    private VipChapterView view;
    private VipChapterModel model;

    public BuyChapterPresenterImpl(VipChapterView view, VipChapterModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void buyChapter(HashMap<String, String> postParams, int buyType) {
        model.buyChapter(postParams, buyType, this);
    }

    @Override
    public void onSuccess(String msg, int buyType, boolean isSuccess) {
        view.onBuyChapterSuccess(msg, buyType, isSuccess);
    }

    @Override
    public void onFailure(String error) {
        view.onBuyChapterFailure(error);
    }

}
