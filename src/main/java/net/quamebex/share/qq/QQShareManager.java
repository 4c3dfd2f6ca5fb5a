/*
 * Shares a title, summary, link and image to a QQ chat or to Qzone through the Tencent SDK. The
 * constructor reads the QQ app id from manifest metadata and creates a Tencent instance. Both
 * share methods first check that QQ is installed. Each then fills a Bundle with only the non-empty
 * fields of a TencentQQ and hands it to the SDK along with one shared listener. Whatever the
 * outcome, that listener deletes the picture directory used by FileUtils and shows a toast.
 */
package net.quamebex.share.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import net.quamebex.share.constant.Constant;
import net.quamebex.share.utils.AppInstallUtils;
import net.quamebex.share.utils.MetaDataUtils;

/**
 * <summary>
 * ------------------------------------------------------------------------------
 * 描          述：QQ分享管理类
 * ------------------------------------------------------------------------------
 * </summary>
 */

public class QQShareManager {
    private Context context;

    private Tencent mTencent;

    public static QQShareManager getInstance(Context context) {
        return new QQShareManager(context);
    }

    private QQShareManager(Context context) {
        this.context = context;
        String appId = MetaDataUtils.getMetaDataFromApp(context, "qq_app_id");
        mTencent = Tencent.createInstance(appId,
                context.getApplicationContext());

    }

    /**
     * getmTencent and getListener give the caller the same SDK instance and callback that the
     * share calls use.
     */
    public Tencent getmTencent() {
        return mTencent;
    }

    public IUiListener getListener() {
        return listener;
    }

    /** QQ分享 */
    public void qqShare(final TencentQQ tencentQQ) {

        // 手机是否安装QQ
        if (!AppInstallUtils.isQQInstalled(context)) {
            Toast.makeText(context, Constant.QQ_UNINSTALLED, Toast.LENGTH_SHORT).show();
            return;
        }
        final Bundle params = new Bundle();
        // The chat share sends req_type 1 while qqZoneShare sends 0. Each field is put only when
        // it is non-empty, so missing values are left out rather than sent blank.
        params.putInt("req_type", 1);
        if (!TextUtils.isEmpty(tencentQQ.title)) {
            params.putString("title", tencentQQ.title);
        }
        if (!TextUtils.isEmpty(tencentQQ.summary)) {
            params.putString("summary", tencentQQ.summary);
        }
        if (!TextUtils.isEmpty(tencentQQ.contentUrl)) {
            params.putString("targetUrl", tencentQQ.contentUrl);
        }
        if (!TextUtils.isEmpty(tencentQQ.imageUrl)) {
            params.putString("imageUrl", tencentQQ.imageUrl);
        }
        // The cast throws ClassCastException unless the manager was created with an Activity
        // context.
        mTencent.shareToQQ((Activity) context, params, listener);
    }

    /** QQ空间分享 */
    public void qqZoneShare(final TencentQQ tencentQQ) {

        // 手机是否安装QQ
        if (!AppInstallUtils.isQQInstalled(context)) {
            Toast.makeText(context, Constant.QQ_UNINSTALLED, Toast.LENGTH_SHORT).show();
            return;
        }

        final Bundle params = new Bundle();
        params.putInt("req_type", 0);
        if (!TextUtils.isEmpty(tencentQQ.title)) {
            params.putString("title", tencentQQ.title);
        }
        if (!TextUtils.isEmpty(tencentQQ.summary)) {
            params.putString("summary",
                    tencentQQ.summary);
        }
        if (!TextUtils.isEmpty(tencentQQ.contentUrl)) {
            params.putString("targetUrl",
                    tencentQQ.contentUrl);
        }
        if (!TextUtils.isEmpty(tencentQQ.imageUrl)) {
            // For Qzone the image goes in as a one-element list under imageUrl, whereas the chat
            // share puts a single string under the same key.
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(tencentQQ.imageUrl);
            params.putStringArrayList("imageUrl",
                    imageUrls);
        }
        mTencent.shareToQzone((Activity) context, params, listener);
    }

    /** QQ分享回调 */
    private IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            // Success, cancel and error alike call FileUtils.deleteFile. Each outcome therefore
            // removes the whole picture directory, including any other files saved there, not just
            // this share's image.
            FileUtils.deleteFile(context);
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            FileUtils.deleteFile(context);
            Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError error) {
            FileUtils.deleteFile(context);
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * A plain holder for the share fields. Any field may be null or empty, in which case the
     * matching bundle entry is skipped.
     */
    public static class TencentQQ {

        /** 标题 */
        public String title;

        /** 摘要 */
        public String summary;

        /** 跳转url */
        public String contentUrl;

        /** 图片url */
        public String imageUrl;

        public TencentQQ() {
            super();
        }

        public TencentQQ(String title, String summary, String contentUrl,
                         String imageUrl) {
            super();
            this.title = title;
            this.summary = summary;
            this.contentUrl = contentUrl;
            this.imageUrl = imageUrl;
        }
    }
}
