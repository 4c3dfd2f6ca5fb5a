/*
 * Shares either a bitmap or a web page link to WeChat through a lazily created singleton that
 * reuses the API from ManagerWechat. Each share checks that WeChat is installed and wraps the
 * content in a WXMediaMessage with a 150x150 thumbnail compressed by Util.bmpToByteArray. It then
 * sends a SendMessageToWX request whose scene comes from the caller and whose transaction id comes
 * from buildTransaction.
 */
package net.quamebex.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import net.quamebex.share.utils.AppInstallUtils;

/**
 * 微信分享管理器
 *
 */
public class WeChatShareManager {
    /**
     * Thumbnails are scaled to exactly this width and height, so a non-square source is stretched
     * rather than cropped.
     */
    private static final int THUMB_SIZE = 150;

    // 微信分享场景
    public static final int WECHAT_SHARE_TYPE_TALK = SendMessageToWX.Req.WXSceneSession;
    /**
     * WECHAT_SHARE_TYPE_TALK and WECHAT_SHARE_TYPE_FRENDS are passed unchanged as req.scene.
     */
    public static final int WECHAT_SHARE_TYPE_FRENDS = SendMessageToWX.Req.WXSceneTimeline;

    private Context mContext;
    private static WeChatShareManager mInstance;
    private IWXAPI mWXApi;


    public static WeChatShareManager getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new WeChatShareManager(context);
        }
        return mInstance;
    }

    private WeChatShareManager(Context context) {
        mContext = context;
        mWXApi = ManagerWechat.getApi(context);
    }

    /**
     * 分享图片到微信
     *
     * @param bitmap 图片Bitmap
     * @param tag    分享场景
     */
    public void sharePicture(Bitmap bitmap, int tag) {
        if (!AppInstallUtils.isWeChatInstalled(mContext)) {
            Toast.makeText(mContext, "手机未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        if (bitmap == null) {
            Toast.makeText(mContext, "图片有误,无法分享", Toast.LENGTH_SHORT).show();
            return;
        }
        // 构造图片对象
        WXImageObject wxImageObject = new WXImageObject(bitmap);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = wxImageObject;
        // The full image object and the thumbnail are built before the caller's bitmap is
        // recycled; after this call the caller must not draw that bitmap again.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        bitmap.recycle();
        // Passing true recycles the scaled thumbnail once its PNG bytes are taken.
        message.thumbData = Util.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("imgshareappdata");
        req.message = message;
        // The tag is not checked; it is expected to be one of the two share-type constants.
        req.scene = tag;
        mWXApi.sendReq(req);
    }

    /**
     * 分享网页信息到微信
     *
     * @param weChat 分享微信内容
     * @param tag    分享场景
     */
    public void shareWebPage(WeChat weChat, int tag) {
        if (!AppInstallUtils.isWeChatInstalled(mContext)) {
            Toast.makeText(mContext, "手机未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // 初始化一个网页对象
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        //用网页的url地址初始化
        wxWebpageObject.webpageUrl = weChat.contentUrl;
        // 初始化关于网页的WXMediaMessage
        WXMediaMessage message = new WXMediaMessage(wxWebpageObject);
        // 标题
        message.title = weChat.title;
        // 描述
        message.description = weChat.summary;
        // 设置网页缩略图
        Bitmap bitmap = weChat.bitmap;
        // Here the caller's bitmap is not recycled; only the scaled thumbnail is, inside
        // bmpToByteArray.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        message.thumbData = Util.bmpToByteArray(thumb, true);
        // 构造Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = message;
        req.scene = tag;
        // 调用api接口发送数据到微信
        mWXApi.sendReq(req);
    }

    /**
     * 生成一个请求的唯一标识
     *
     * @param type 分享类型
     * @return 唯一的字符串
     */
    private String buildTransaction(final String type) {
        // The id is the type followed by the millisecond clock, such as "webpage" plus the current
        // time. A null type gives the digits alone, and two calls of the same type within one
        // millisecond share an id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 微信分享对象
     */
    public static class WeChat {
        public String title;
        public String contentUrl;
        public String summary;
        public Bitmap bitmap;

        public WeChat() {
        }

        public WeChat(String title, String summary, String contentUrl, Bitmap bitmap) {
            this.title = title;
            this.summary = summary;
            this.contentUrl = contentUrl;
            this.bitmap = bitmap;
        }
    }
}
