/*
 * Runs a QQ login through the Tencent SDK and publishes the result on the default EventBus. The
 * constructor reads the QQ app id from manifest metadata and creates the Tencent instance. qqLogin
 * checks that QQ is installed and then starts the login with loginListener. On success the
 * listener stores the openid and access token on that instance and then requests the user's
 * profile. When the profile arrives, a MessageEvent with code 2 carries a JSON string holding both
 * the openid and the profile. A cancel or an error at either step only shows a toast.
 */
package net.quamebex.share.qq;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import net.quamebex.share.bean.MessageEvent;
import net.quamebex.share.constant.Constant;
import net.quamebex.share.utils.AppInstallUtils;
import net.quamebex.share.utils.MetaDataUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <summary>
 * ------------------------------------------------------------------------------
 * 描          述：QQ登录管理类
 * ------------------------------------------------------------------------------
 * </summary>
 */

public class QQLoginManager {
    private static final String TAG = "QQLoginManager";

    private Context context;

    private Tencent mTencent;

    /**
     * Each call builds a new manager and a new Tencent instance, because nothing is cached.
     */
    public static QQLoginManager getInstance(Context context) {
        return new QQLoginManager(context);
    }

    private QQLoginManager(Context context) {
        this.context = context;
        String appId = MetaDataUtils.getMetaDataFromApp(context, "qq_app_id");
        mTencent = Tencent.createInstance(appId, context.getApplicationContext());
    }

    /**
     * QQ登录
     */
    public void qqLogin() {
        if (!AppInstallUtils.isQQInstalled(context)) {
            Toast.makeText(context, Constant.QQ_UNINSTALLED, Toast.LENGTH_SHORT).show();
            return;
        }
        // The context is cast to Activity, so the manager must be created with an Activity context
        // or this throws ClassCastException. The string "all" is passed as the requested scope.
        mTencent.login((Activity) context, "all", loginListener);
    }

    private IUiListener loginListener = new IUiListener() {

        @Override
        public void onComplete(Object o) {
            initOpenIdAndToken(o);
            // Token setup must come first, because getUserInfo builds its request from
            // mTencent.getQQToken(), which holds the openid and token just set.
            getUserInfo(o);
        }

        @Override
        public void onCancel() {
            Toast.makeText(context, "登录取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError error) {
            Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Exposed so the caller can hand this same listener to the SDK elsewhere, for example when
     * forwarding activity results.
     */
    public IUiListener getLoginListener() {
        return loginListener;
    }

    private void initOpenIdAndToken(Object o) {
        JSONObject jsonObject = (JSONObject) o;
        try {
            String access_token = jsonObject.getString("access_token");
            String expires_in = jsonObject.getString("expires_in");
            String openID = jsonObject.getString("openid");
            mTencent.setOpenId(openID);
            mTencent.setAccessToken(access_token, expires_in);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo(final Object loginResult) {
        QQToken qqToken = mTencent.getQQToken();
        UserInfo info = new UserInfo(context, qqToken);
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                MessageEvent event = new MessageEvent(2);
                // loginResult is captured from the login callback, so the openid from login can be
                // merged with the profile that arrives here.
                event.setResultJson(getJson(loginResult, o));
                EventBus.getDefault().post(event);
            }

            @Override
            public void onCancel() {
                Toast.makeText(context, "登录取消", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError error) {
                Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String getJson(Object loginResult, Object o) {
        String openID = "";
        JSONObject userInfo = null;
        try {
            JSONObject jsonObject = (JSONObject) loginResult;
            openID = jsonObject.getString("openid");
            userInfo = (JSONObject) o;
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        String strUserInfo = userInfo == null ? "" : userInfo.toString();
        // The profile is embedded as a JSON object, not a quoted string. For example, openid abc
        // with profile {"nickname":"x"} gives {"openId":"abc", "userInfo":{"nickname":"x"}}.
        return "{\"openId\":\"" + openID + "\", \"userInfo\":" + strUserInfo + "}";
    }
}
