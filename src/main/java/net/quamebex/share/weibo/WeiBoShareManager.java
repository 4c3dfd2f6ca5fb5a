/*
 * Shares a web page card to Sina Weibo and reports the outcome with toasts. Each instance installs
 * the SDK with manifest meta-data and creates and registers a WbShareHandler for an Activity.
 * weiBoShare sends the card, and the result intent is handed back through setWeiBoShareResult on
 * the same instance.
 */
package net.quamebex.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import net.quamebex.share.utils.AppInstallUtils;
import net.quamebex.share.utils.MetaDataUtils;

/**
 * 新浪微博分享管理器
 *
 */
public class WeiBoShareManager {
    private Context context;
    private WbShareHandler shareHandler;

    public static WeiBoShareManager getInstance(Context context) {
        // A new manager, handler and SDK install are made on every call, so the manager that
        // shared must be the one given the result.
        return new WeiBoShareManager(context);
    }

    private WeiBoShareManager(Context context) {
        this.context = context;
        AuthInfo authInfo = new AuthInfo(context,
                MetaDataUtils.getMetaDataFromApp(context, "wb_app_key"),
                MetaDataUtils.getMetaDataFromApp(context, "wb_redirect_url"),
                MetaDataUtils.getMetaDataFromApp(context, "wb_scope"));
        WbSdk.install(context, authInfo);
        // As in the login manager, this cast needs an Activity as the context.
        shareHandler = new WbShareHandler((Activity) context);
        shareHandler.registerApp();
    }

    /**
     * 设置微博分享结果
     *
     * @param context 上下文
     * @param data    回传数据
     */
    public void setWeiBoShareResult(final Context context, final Intent data) {
        // The toasts use the context passed here, not the one held by the instance.
        shareHandler.doResultIntent(data, new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWbShareCancel() {
                Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWbShareFail() {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 微博分享
     *
     * @param weiBo 微博
     */
    public void weiBoShare(WeiBo weiBo) {
        // 手机是否安装微博
        if (!AppInstallUtils.isWeiBoInstalled(context)) {
            Toast.makeText(context, "手机未安装新浪微博", Toast.LENGTH_SHORT).show();
            return;
        }
        final WeiboMultiMessage message = new WeiboMultiMessage();
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.title = weiBo.title;
        // The title doubles as the default text of the post.
        mediaObject.defaultText = weiBo.title;
        mediaObject.description = weiBo.summary;
        mediaObject.actionUrl = weiBo.contentUrl;
        Bitmap bitmap = weiBo.bitmap;
        // Weibo thumbnails are scaled to exactly 100x100, stretching non-square images; the
        // caller's bitmap is recycled right after, so it cannot be used once this returns.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        mediaObject.setThumbImage(thumbBitmap);
        bitmap.recycle();
        message.mediaObject = mediaObject;
        // The result of this share is not returned; it arrives later and is handled in
        // setWeiBoShareResult.
        shareHandler.shareMessage(message, false);
    }

    /**
     * 微博分享对象
     */
    public static class WeiBo {
        public String title;
        public String summary;
        public String contentUrl;
        public Bitmap bitmap;

        public WeiBo() {
        }

        public WeiBo(String title, String summary, String contentUrl, Bitmap bitmap) {
            this.title = title;
            this.summary = summary;
            this.contentUrl = contentUrl;
            this.bitmap = bitmap;
        }
    }
}
