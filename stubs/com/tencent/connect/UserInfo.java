/*
 * Stand-in for the QQ open SDK's (not served here) UserInfo. With no QQ server here, getUserInfo
 * answers with the profile the QQ app returned with the token's sign-in, or onError where there
 * is none.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token.getProfile() == null) {
            listener.onError(new UiError());
            return;
        }
        try {
            listener.onComplete(new JSONObject(token.getProfile()));
        } catch (JSONException e) {
            listener.onError(new UiError());
        }
    }
}
