/*
 * Starts WeChat authorization from a single lazily created manager that keeps the first context it
 * is given and the shared API from ManagerWechat.
 */
package net.quamebex.share.wechat;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import net.quamebex.share.utils.AppInstallUtils;

/**
 * 微信登录管理器
 *
 */
public class WeChatLoginManager {
    private Context mContext;
    private static WeChatLoginManager mInstance;
    private IWXAPI mWXApi;

    /**
     * 得到一个微信登录管理的实例
     *
     * @param context 上下文
     * @return WeChatLoginManager实例
     */
    public static WeChatLoginManager getInstance(Context context) {
        // Later calls return the first instance and ignore their context, so toasts always use the
        // context from the first call.
        if (null == mInstance) {
            mInstance = new WeChatLoginManager(context);
        }
        return mInstance;
    }

    /**
     * 私有化的构造器
     *
     * @param context 上下文对象
     */
    private WeChatLoginManager(Context context) {
        mContext = context;
        mWXApi = ManagerWechat.getApi(context);
    }

    /**
     * 微信登录
     */
    public void weChatLogin() {
        // 判断手机是否安装微信
        if (!AppInstallUtils.isWeChatInstalled(mContext)) {
            Toast.makeText(mContext, "手机未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // 应用授权作用域
        req.scope = "snsapi_userinfo";
        // The state string goes out with the request; the login result is not returned by this
        // method.
        req.state = "diandi_wx_login";
        mWXApi.sendReq(req);
    }
}
