/*
 * Sends a prepared WeChat payment request through a single lazily created manager, after checking
 * that WeChat is installed and registering the request's own app id.
 */
package net.quamebex.share.wechat;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import net.quamebex.share.utils.AppInstallUtils;

/**
 * 微信支付管理器
 *
 */
public class WeChatPayManager {
    private Context mContext;
    private static WeChatPayManager mInstance;
    private IWXAPI mWXApi;

    /**
     * 获取WeChatPayManager单例
     *
     * @param context 上下文
     * @return WeChatPayManager实例
     */
    public static WeChatPayManager getInstance(Context context) {
        // Only the first caller's context is kept, and it supplies the toasts for every later
        // payment.
        if (null == mInstance) {
            mInstance = new WeChatPayManager(context);
        }
        return mInstance;
    }

    /**
     * 私有化构造器
     *
     * @param context 上下文中
     */
    private WeChatPayManager(Context context) {
        mContext = context;
        mWXApi = ManagerWechat.getApi(context);
    }

    /**
     * 发起微信请求支付
     *
     * @param payReq 支付请求
     */
    public void weChatPay(PayReq payReq) {
        // 判断手机是否安装微信
        if (!AppInstallUtils.isWeChatInstalled(mContext)) {
            Toast.makeText(mContext, "手机未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // 将该app注册到微信
        if (mWXApi.registerApp(payReq.appId)) {
            mWXApi.sendReq(payReq);
        } else {
            Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }
}
