/*
 * Declares the request for a novel's detail and the callback through which the model reports the
 * parsed detail or an error.
 */
package com.example.reader.activity.presenter;

import com.example.reader.activity.bean.NovelDetail;

import java.util.HashMap;

/**
 * Requests a novel's detail.
 */
public interface NovelDetailPresenter {

    void getNovelDetail(HashMap<String, String> map);

    interface OnRequestListener {
        void onSuccess(String message, NovelDetail detail, boolean result);

        void onFailure(String message);
    }
}
