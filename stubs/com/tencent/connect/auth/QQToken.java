/*
 * Stand-in for the QQ open SDK's (not served here) QQToken: the signed-in user, here carrying the
 * profile the QQ app returned with the sign-in (null where it returned none or no one is signed in).
 */
package com.tencent.connect.auth;

public class QQToken {
    private final String profile;

    public QQToken(String profile) {
        this.profile = profile;
    }

    public String getProfile() {
        return profile;
    }
}
