/*
 * Stand-in for the Weibo SDK's (not served here) WbShareCallback: the outcome of a share.
 */
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
