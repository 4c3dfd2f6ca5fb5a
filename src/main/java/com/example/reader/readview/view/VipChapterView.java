/*
 * Callbacks the presenter uses to deliver a purchase result to the screen.
 */
package com.example.reader.readview.view;

public interface VipChapterView {

    void onBuyChapterSuccess(String msg, int buyType, boolean isSuccess);
    void onBuyChapterFailure(String error);

}
