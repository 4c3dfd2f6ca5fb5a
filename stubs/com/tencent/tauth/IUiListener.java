/*
 * Stand-in for the QQ open SDK's (not served here) IUiListener: the answer to a QQ login, share or
 * user-info call.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object o);

    void onCancel();

    void onError(UiError error);
}
