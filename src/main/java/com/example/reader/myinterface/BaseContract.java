/*
 * Base MVP contracts: presenters attach and detach a typed view, and views receive error and
 * completion callbacks.
 */
package com.example.reader.myinterface;

/*
 * 底层抽取一个接口
 * */
public interface BaseContract {

    interface BasePresenter <T>{
        void attachView(T view);
        void detachView();
    }

    interface BaseView {
        //没网络
        void showError();
        //请求结束
        void complete();
    }
}
