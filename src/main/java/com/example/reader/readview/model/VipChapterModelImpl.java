/*
 * Posts a purchase request through the project's OkHttp wrapper and turns the reply into exactly
 * one presenter callback. It echoes buyType back untouched so the receiver can tell requests
 * apart.
 */
package com.example.reader.readview.model;

import com.alibaba.fastjson.JSON;
import com.example.reader.activity.bean.BaseBean;
import com.example.reader.okhttp.OkHttp;
import com.example.reader.readview.presenter.BuyChapterPresenter;

import java.util.HashMap;

public class VipChapterModelImpl implements VipChapterModel {

    @Override
    public void buyChapter(HashMap<String, String> postParams, final int buyType, final BuyChapterPresenter.OnRequestListener listener) {
        OkHttp okHttp = new OkHttp();
        okHttp.post(postParams, new OkHttp.OnPostListener() {
            @Override
            public void onFailure(String error) {
                listener.onFailure(error);
            }

            @Override
            public void onSuccess(String result, String msg) {
                // The wrapper's own msg argument is ignored, so both outcomes report the message
                // taken from the parsed body.
                BaseBean baseBean = JSON.parseObject(result, BaseBean.class);
                if (baseBean.isSuccess()) {
                    // isSuccess is necessarily true on this branch, because a body whose flag is
                    // false goes to onFailure instead.
                    listener.onSuccess(baseBean.getMsg(), buyType, baseBean.isSuccess());
                } else {
                    listener.onFailure(baseBean.getMsg());
                }
            }
        });
    }

}
