/*
 * Stand-in for the Weibo SDK's (not served here) WbAuthListener: the answer to an authorize.
 */
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
