/*
 * Builds one WeChat API object shared by the whole process, created with the weChat_app_id
 * manifest value, and exposes that id and the app secret read from the same meta-data.
 */
package net.quamebex.share.wechat;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.quamebex.share.utils.MetaDataUtils;

public class ManagerWechat {
    /**
     * Set only on the first getApi call; getAppId and getAppSecret read through it, so getApi must
     * have run before either of them.
     */
    private static Context context;
    static private IWXAPI api;  // 微信Api

    /**
     * 获取微信API对象
     *
     * @param context 上下文对象
     * @return 微信api对象
     */
    static public IWXAPI getApi(Context context) {
        // Later calls return the cached object and ignore their context.
        if (api == null) {
            ManagerWechat.context = context;
            // 获取API
            api = WXAPIFactory.createWXAPI(context, MetaDataUtils.getMetaDataFromApp(context, "weChat_app_id"), true);
            api.registerApp(MetaDataUtils.getMetaDataFromApp(context, "weChat_app_id"));
        }
        return api;
    }

    /**
     * 获取微信appId，申请时生成
     *
     * @return APP_ID
     */
    static public String getAppId() {
        return MetaDataUtils.getMetaDataFromApp(context, "weChat_app_id");
    }

    /**
     * 微信secret，申请时生成
     *
     * @return APP_SECRET
     */
    public static String getAppSecret() {
        return MetaDataUtils.getMetaDataFromApp(context, "weChat_app_secret");
    }
}
