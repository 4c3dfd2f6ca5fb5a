package net.quamebex.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import net.quamebex.share.bean.MessageEvent;
import net.quamebex.share.utils.AppInstallUtils;
import net.quamebex.share.utils.MetaDataUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 新浪微博登录管理器
 *
 */
public class WeiBoLoginManager {
    private Context context;
    private Oauth2AccessToken mAccessToken;
    private SsoHandler mSsoHandler;
    private static WeiBoLoginManager mInstance;

    public static WeiBoLoginManager getInstance(Context context) {
        // One manager per activity, so the activity's result reaches the SsoHandler that started
        // authorize. A new context gets a new manager, which installs the SDK again.
        if (mInstance == null || mInstance.context != context) {
            mInstance = new WeiBoLoginManager(context);
        }
        return mInstance;
    }

    private WeiBoLoginManager(Context context) {
        this.context = context;
        // The app key, redirect URL and scope come from the application meta-data keys wb_app_key,
        // wb_redirect_url and wb_scope.
        AuthInfo authInfo = new AuthInfo(context,
                MetaDataUtils.getMetaDataFromApp(context, "wb_app_key"),
                MetaDataUtils.getMetaDataFromApp(context, "wb_redirect_url"),
                MetaDataUtils.getMetaDataFromApp(context, "wb_scope"));
        WbSdk.install(context, authInfo);
        // The context must be an Activity, or this cast throws ClassCastException.
        mSsoHandler = new SsoHandler((Activity) context);
    }

    public void weiBoLogin() {
        // 手机是否安装微博
        if (!AppInstallUtils.isWeiBoInstalled(context)) {
            Toast.makeText(context, "手机未安装新浪微博", Toast.LENGTH_SHORT).show();
            return;
        }
        mSsoHandler.authorize(new SelfWbAuthListener());
    }

    /**
     * Exposed so the hosting activity can hand its activity result to the same handler that
     * started authorize.
     */
    public SsoHandler getSsoHandler() {
        return mSsoHandler;
    }

    /**
     * 自定义微博授权回调实现类
     */
    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mAccessToken is written on the UI thread, because that is where the token is
                    // handled.
                    mAccessToken = token;
                    // A token whose session is not valid is dropped silently, with no save, no
                    // event and no toast.
                    if (mAccessToken.isSessionValid()) {
                        // 保存 Token 到 SharedPreferences
                        AccessTokenKeeper.writeAccessToken(context, mAccessToken);
                        // 发送微博登录成功事件
                        MessageEvent event = new MessageEvent(3);
                        // The event is posted on the default EventBus with code 3 and the token
                        // serialized to JSON by fastjson.
                        event.setResultJson(JSON.toJSONString(mAccessToken));
                        EventBus.getDefault().post(event);
                    }
                }
            });
        }

        @Override
        public void cancel() {
            // Cancel and failure only show a toast. No event is posted.
            Toast.makeText(context, "登录取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
        }
    }
}
