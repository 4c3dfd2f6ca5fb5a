/*
 * Stand-in for the Weibo SDK's (not served here) WbSdk: install keeps the app's AuthInfo for the
 * SDK's calls to the Weibo app.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }
}
