/*
 * Stand-in for the QQ open SDK's (not served here) Tencent entry point. Login and share start the
 * QQ app (com.tencent.mobileqq) for a result: request code 11101 for login, 10103 for a QQ share,
 * 10104 for a Qzone share. onActivityResultData turns the Intent the QQ app returns into the
 * listener's answer: the JSON of its "response" extra to onComplete, an "error" extra to onError,
 * no data to onCancel. A login's "user_info" extra (the profile JSON) is kept for UserInfo, as
 * there is no QQ server here.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final Map<String, String> PROFILES = new HashMap<>();

    private final String appId;
    private String openId;
    private String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = toQQ().putExtra("scope", scope);
        activity.startActivityForResult(intent, 11101);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(toQQ().putExtras(params), 10103);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(toQQ().putExtras(params), 10104);
    }

    private Intent toQQ() {
        return new Intent().setPackage(QQ_PACKAGE).putExtra("app_id", appId);
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    /** The signed-in token, carrying the profile the QQ app returned with that sign-in. */
    public QQToken getQQToken() {
        synchronized (PROFILES) {
            return new QQToken(accessToken == null ? null : PROFILES.get(openId));
        }
    }

    public static void onActivityResultData(int requestCode, int resultCode, Intent data,
                                            IUiListener listener) {
        if (data == null || resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return;
        }
        String response = data.getStringExtra("response");
        if (data.hasExtra("error") || response == null) {
            listener.onError(new UiError());
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            listener.onError(new UiError());
            return;
        }
        String userInfo = data.getStringExtra("user_info");
        if (requestCode == 11101 && userInfo != null) {
            synchronized (PROFILES) {
                PROFILES.put(json.optString("openid"), userInfo);
            }
        }
        listener.onComplete(json);
    }
}
