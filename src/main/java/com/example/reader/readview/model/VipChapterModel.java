/*
 * Contract for sending a purchase request and reporting its outcome to a presenter listener.
 */
package com.example.reader.readview.model;

import com.example.reader.readview.presenter.BuyChapterPresenter;

import java.util.HashMap;

public interface VipChapterModel {

    void buyChapter(HashMap<String, String> postParams, int buyType, BuyChapterPresenter.OnRequestListener listener);

}
