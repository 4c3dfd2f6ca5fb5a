/*
 * Tests the QQ, WeChat, Weibo and Alipay managers against Robolectric's package manager, with
 * results collected from the EventBus. Each test registers this instance as an EventBus
 * subscriber, so every MessageEvent posted lands in events. The static WeChat api is swapped for a
 * reflection proxy that records each request sent, so WeChat calls can be checked without the real
 * app. With no target app installed, every manager call must only show a toast. Once the package
 * is installed, login and payment must post events with fixed codes, and sharing must send
 * requests for the right scene.
 */
package net.quamebex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import net.quamebex.share.alipay.ALiPayManager;
import net.quamebex.share.bean.MessageEvent;
import net.quamebex.share.qq.QQLoginManager;
import net.quamebex.share.qq.QQShareManager;
import net.quamebex.share.wechat.ManagerWechat;
import net.quamebex.share.wechat.WeChatLoginManager;
import net.quamebex.share.wechat.WeChatPayManager;
import net.quamebex.share.wechat.WeChatShareManager;
import net.quamebex.share.weibo.WeiBoLoginManager;
import net.quamebex.share.weibo.WeiBoShareManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareManagersTest {
    /**
     * A fresh activity is built for each test, so its package manager and started-intent records
     * start empty.
     */
    private Activity activity;
    /**
     * A blocking queue, because a result may be posted from another thread; the tests poll it with
     * a timeout.
     */
    private final BlockingQueue<MessageEvent> events = new LinkedBlockingQueue<>();
    // WeChat checks its own signature, which no test package has: a recording API stands in.
    private final List<BaseReq> wxRequests = new ArrayList<>();

    /**
     * EventBus calls this for each MessageEvent posted while the test is registered.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registering before any manager call makes sure no event is missed; tearDown unregisters
        // so a later test's events do not reach an old instance.
        EventBus.getDefault().register(this);
        // The proxy stands in for every IWXAPI method: sendReq calls are recorded, methods
        // returning boolean get true, and all others get null.
        setStatic(ManagerWechat.class, "api", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        wxRequests.add((BaseReq) args[0]);
                    }
                    // A boolean result must be non-null, because unboxing null in the proxy's
                    // caller would throw.
                    return method.getReturnType() == boolean.class ? true : null;
                }));
        for (Class<?> c : new Class<?>[]{WeChatLoginManager.class, WeChatShareManager.class,
                WeChatPayManager.class}) {
            // Nulls the static mInstance of each WeChat manager so nothing kept from an earlier
            // test is carried into this one.
            setStatic(c, "mInstance", null);
        }
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // The paid flag is static, so resetting it stops the true set in aliPayPostsWhetherPaid
        // from reaching later tests.
        PayTask.setPaid(false);
        // Removes the recording proxy so later tests do not see it through ManagerWechat.
        setStatic(ManagerWechat.class, "api", null);
    }

    @Test
    public void missingAppShowsToastAndSendsNothing() {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        QQShareManager.TencentQQ qq = new QQShareManager.TencentQQ("t", "s", "http://u", null);
        // Ten calls, one per manager entry point; no target package is installed at this point.
        Runnable[] calls = {
                () -> QQLoginManager.getInstance(activity).qqLogin(),
                () -> QQShareManager.getInstance(activity).qqShare(qq),
                () -> QQShareManager.getInstance(activity).qqZoneShare(qq),
                () -> WeChatLoginManager.getInstance(activity).weChatLogin(),
                () -> WeChatShareManager.getInstance(activity).shareWebPage(
                        new WeChatShareManager.WeChat("t", "s", "http://u", bitmap), 0),
                () -> WeChatShareManager.getInstance(activity).sharePicture(bitmap, 1),
                () -> WeChatPayManager.getInstance(activity).weChatPay(new PayReq()),
                () -> WeiBoLoginManager.getInstance(activity).weiBoLogin(),
                () -> WeiBoShareManager.getInstance(activity).weiBoShare(
                        new WeiBoShareManager.WeiBo("t", "s", "http://u", bitmap)),
                () -> ALiPayManager.getInstance(activity).aLiPay("order")};
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            // The toast count must rise by exactly one per call: a call that showed no toast, or
            // showed two, fails at its own index.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            // Each toast must contain the not-installed text 未安装.
            assertTrue(ShadowToast.getTextOfLatestToast().contains("未安装"));
        }
        // Nothing may have been launched, sent to WeChat or posted as an event by any of the ten
        // calls.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(wxRequests.isEmpty());
        assertTrue(events.isEmpty());
    }

    @Test
    public void qqLoginPostsOpenIdAndUserInfo() throws Exception {
        // Installing the package only registers a bare PackageInfo, which is enough for a check by
        // package name.
        install("com.tencent.mobileqq");
        QQLoginManager.getInstance(activity).qqLogin();
        // The test expects the login to start an activity for a result with request code 11101;
        // the SDK callback below is given the same code.
        assertEquals(11101, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Intent data = new Intent()
                .putExtra("response", "{\"openid\":\"OID\",\"access_token\":\"AT\",\"expires_in\":\"90\"}")
                .putExtra("user_info", "{\"nickname\":\"Nick\"}");
        // As BaseJsActivity.onActivityResult hands it on: to the listener of a new manager.
        Tencent.onActivityResultData(11101, Activity.RESULT_OK, data,
                QQLoginManager.getInstance(activity).getLoginListener());
        // poll waits up to five seconds; on a timeout it returns null and the next line fails the
        // test.
        MessageEvent event = events.poll(5, TimeUnit.SECONDS);
        // Code 2 is what the test expects for a QQ login event. The JSON must carry the openid
        // under openId and the user_info object under userInfo.
        assertEquals(2, event.getCode());
        JSONObject json = new JSONObject(event.getResultJson());
        assertEquals("OID", json.getString("openId"));
        assertEquals("Nick", json.getJSONObject("userInfo").getString("nickname"));
    }

    @Test
    public void weiBoTokenPostsLoginEventUnlessExpired() throws Exception {
        install("com.sina.weibo");
        WeiBoLoginManager manager = WeiBoLoginManager.getInstance(activity);
        manager.weiBoLogin();
        // The test expects Weibo login to start its request with code 32973.
        assertEquals(32973, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Intent data = new Intent().putExtra("uid", "U1").putExtra("access_token", "WT");
        // expires_in "0" makes the token already expired, so no login event may follow.
        manager.getSsoHandler()
                .authorizeCallBack(32973, Activity.RESULT_OK, data.putExtra("expires_in", "0"));
        assertTrue(events.isEmpty());
        // putExtra changes the same intent: uid and access_token stay, and expires_in becomes
        // 3600, a token that is still valid.
        manager.getSsoHandler()
                .authorizeCallBack(32973, Activity.RESULT_OK, data.putExtra("expires_in", "3600"));
        MessageEvent event = events.poll(5, TimeUnit.SECONDS);
        // Code 3 is the Weibo login event, carrying uid and token.
        assertEquals(3, event.getCode());
        JSONObject json = new JSONObject(event.getResultJson());
        assertEquals("U1", json.getString("uid"));
        assertEquals("WT", json.getString("token"));
    }

    @Test
    public void aliPayPostsWhetherPaid() throws Exception {
        install("com.eg.android.AlipayGphone");
        ALiPayManager.getInstance(activity).aLiPay("app_id=1&sign=s");
        // Code 4 is the Alipay event. With the paid flag false, as reset in tearDown, the result
        // is not a success.
        MessageEvent event = events.poll(5, TimeUnit.SECONDS);
        assertEquals(4, event.getCode());
        assertFalse(event.isSuccess());
        // Setting the flag to true makes the same order report success on the next call.
        PayTask.setPaid(true);
        ALiPayManager.getInstance(activity).aLiPay("app_id=1&sign=s");
        assertTrue(events.poll(5, TimeUnit.SECONDS).isSuccess());
    }

    @Test
    public void weChatShareSendsRequestForScene() {
        install("com.tencent.mm");
        WeChatShareManager manager = WeChatShareManager.getInstance(activity);
        manager.shareWebPage(new WeChatShareManager.WeChat("t", "s", "http://u",
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)), WeChatShareManager.WECHAT_SHARE_TYPE_FRENDS);
        manager.sharePicture(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888),
                WeChatShareManager.WECHAT_SHARE_TYPE_TALK);
        // Requests are recorded in the order they were sent: the web page first, then the picture.
        SendMessageToWX.Req page = (SendMessageToWX.Req) wxRequests.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, page.scene);
        assertEquals("http://u", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) wxRequests.get(1)).scene);
    }

    /**
     * Lets a manager's installed-app check find packageName in Robolectric's package manager.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField looks only at c itself, not its superclasses, and throws if the field
        // does not exist.
        Field field = c.getDeclaredField(name);
        // The fields may be private, so access checks are switched off first.
        field.setAccessible(true);
        // A null target is used because the field is static.
        field.set(null, value);
    }
}
