/*
 * Stand-in for the Weibo SDK's (not served here) SsoHandler. authorize starts the Weibo app for a
 * result (request code 32973); authorizeCallBack turns the Intent it returns into the listener's
 * answer: the "uid", "access_token" and "expires_in" (seconds) extras to onSuccess, an Intent
 * without a token or its expiry to onFailure, no result to cancel.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        activity.startActivityForResult(WbSdk.getAuthInfo().toWeibo(), 32973);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (listener == null || requestCode != 32973) {
            return;
        }
        if (data == null || resultCode != Activity.RESULT_OK) {
            listener.cancel();
            return;
        }
        String token = data.getStringExtra("access_token");
        long expiresIn;
        try {
            expiresIn = Long.parseLong(data.getStringExtra("expires_in"));
        } catch (NumberFormatException e) {
            expiresIn = -1;
        }
        if (TextUtils.isEmpty(token) || expiresIn < 0) {
            listener.onFailure(new WbConnectErrorMessage());
            return;
        }
        listener.onSuccess(new Oauth2AccessToken(data.getStringExtra("uid"), token,
                System.currentTimeMillis() + expiresIn * 1000));
    }
}
