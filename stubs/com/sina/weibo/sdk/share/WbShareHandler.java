/*
 * Stand-in for the Weibo SDK's (not served here) WbShareHandler. shareMessage starts the Weibo app
 * with the web page and the app's AuthInfo; the Weibo app comes back with a new Intent to the
 * activity, whose "share_result" extra doResultIntent turns into the callback (0 success,
 * 1 cancel, other fail). An Intent without it is no share result and is left alone.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;
    private Intent toWeibo;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void registerApp() {
        toWeibo = WbSdk.getAuthInfo().toWeibo();
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        WebpageObject page = message.mediaObject;
        activity.startActivity(new Intent(toWeibo)
                .putExtra("title", page.title)
                .putExtra("default_text", page.defaultText)
                .putExtra("description", page.description)
                .putExtra("action_url", page.actionUrl)
                .putExtra("thumb_data", page.thumbData));
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || !data.hasExtra("share_result")) {
            return;
        }
        switch (data.getIntExtra("share_result", -1)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
