/*
 * Stand-in for the Weibo SDK's (not served here) AuthInfo: the app key, redirect URL and scope
 * handed to the Weibo app.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.Intent;

public class AuthInfo {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    /** An Intent to the Weibo app carrying these values. */
    public Intent toWeibo() {
        return new Intent().setPackage("com.sina.weibo").putExtra("app_key", appKey)
                .putExtra("redirect_url", redirectUrl).putExtra("scope", scope);
    }
}
