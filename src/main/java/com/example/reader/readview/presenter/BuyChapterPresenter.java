/*
 * Presenter contract for buying, plus the callback through which the model reports success with
 * buyType, or reports an error.
 */
package com.example.reader.readview.presenter;

import java.util.HashMap;

public interface BuyChapterPresenter {

    void buyChapter(HashMap<String, String> postParams, int buyType);

    interface OnRequestListener {
        void onSuccess(String msg, int buyType, boolean isSuccess);
        void onFailure(String error);
    }

}
