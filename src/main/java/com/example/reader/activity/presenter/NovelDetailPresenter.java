package com.example.reader.activity.presenter;

import com.example.reader.activity.bean.NovelDetail;

import java.util.HashMap;

/**
 * Requests a novel's detail. Despite its name, getChapterDetail goes to the model's novel-detail
 * call.
 */
public interface NovelDetailPresenter {

    void getChapterDetail(HashMap<String, String> map);

    interface OnRequestListener {
        void onSuccess(String message, NovelDetail detail, boolean result);

        void onFailure(String message);
    }
}
