/*
 * Receives WeChat SDK results for login and sharing, reports them with toasts and closes itself.
 * onCreate hands the launching intent to the SDK, which calls back onResp. A successful login
 * exchanges the returned code for an access token and openid, then fetches the user profile. The
 * raw profile JSON is posted on the default EventBus inside a MessageEvent built with 1.
 */
package net.quamebex.wytown.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

import net.quamebex.share.bean.MessageEvent;
import net.quamebex.share.wechat.ManagerWechat;
import net.quamebex.webview.myclass.JsonUtils;
import net.quamebex.wytown.okhttp.OkHttp;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * These values are compared against BaseResp.getType() to tell a login result from a share
     * result. Any other type matches neither case and goes straight to finish().
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;//登录
    private static final int RETURN_MSG_TYPE_SHARE = 2;//分享

    private IWXAPI mWXApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window has no title bar, and no layout is ever set, since the activity only relays
        // results.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 接收到分享以及登录的intent传递handleIntent方法，处理结果
        mWXApi = ManagerWechat.getApi(this);
        // The SDK parses the intent and dispatches the result to onReq or onResp on this handler.
        mWXApi.handleIntent(getIntent(), this);
    }

    // 微信发送的请求将回调到onReq方法
    @Override
    public void onReq(BaseReq baseReq) { }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.getType()) {
            case RETURN_MSG_TYPE_LOGIN:
                //拿到了微信返回的code,立马再去请求access_token
                switch (baseResp.errCode) {
                    // default is written first, but in a Java switch it still matches only the
                    // codes not listed below. So any code other than cancel or OK is reported as a
                    // failure.
                    default:
                        //登录失败
                        Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        //取消操作
                        Toast.makeText(this, "登录取消", Toast.LENGTH_SHORT).show();
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        //登录成功
                        getAccessToken(((SendAuth.Resp) baseResp).code);
                        break;
                }
                break;
            case RETURN_MSG_TYPE_SHARE:
                switch (baseResp.errCode) {
                    default:
                        //分享失败
                        Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        //分享取消
                        Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        //分享成功
                        Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
        }
        // finish runs for every response, including unmatched types, without waiting for the token
        // and profile requests started by a login. Those requests' callbacks still use this
        // activity for their toasts.
        finish();
    }

    /**
     * 获取openid accessToken值用于后期操作
     */
    private void getAccessToken(String code) {
        // The code is sent together with the app id and secret from ManagerWechat, and grant_type
        // is fixed to authorization_code.
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", ManagerWechat.getAppId());
        params.put("secret", ManagerWechat.getAppSecret());
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        OkHttp okHttp = new OkHttp();
        okHttp.get("https://api.weixin.qq.com/sns/oauth2/access_token", params, new OkHttp.OnPostListener() {
            @Override
            public void onSuccess(String response, String data) {
                // The response fields are passed on without checking for an error body, so the
                // profile request runs with whatever these lookups return.
                String accessToken = JsonUtils.toString(response, "access_token");
                String openId = JsonUtils.toString(response, "openid");
                getUserInfo(accessToken, openId);
            }

            @Override
            public void onFailure(String error) {
                //网络错误
                Toast.makeText(WXEntryActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取微信的个人信息
     */
    private void getUserInfo(String accessToken, String openId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("openid", openId);
        OkHttp okHttp = new OkHttp();
        okHttp.get("https://api.weixin.qq.com/sns/userinfo", params, new OkHttp.OnPostListener() {
            @Override
            public void onSuccess(String response, String data) {
                // The raw profile response is attached unparsed, for subscribers to read.
                MessageEvent messageEvent = new MessageEvent(1);
                messageEvent.setResultJson(response);
                EventBus.getDefault().post(messageEvent);
            }

            @Override
            public void onFailure(String error) {
                //网络错误
                Toast.makeText(WXEntryActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
