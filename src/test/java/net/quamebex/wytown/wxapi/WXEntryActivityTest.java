/*
 * Drives WXEntryActivity.onResp with hand-built WeChat SDK responses and checks the outcome of
 * each. A successful share shows a toast and finishes the activity, and a cancelled login shows
 * its own toast. A login carrying a code goes through AppServer to WeChat's API, and the answer
 * arrives as a MessageEvent on EventBus. The test subscribes itself to catch that event, so it
 * registers before the login onResp and unregisters only after the wait.
 */
package net.quamebex.wytown.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import net.quamebex.server.AppServer;
import net.quamebex.share.bean.MessageEvent;
import net.quamebex.wytown.MainLooper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Set by the EventBus delivery; it stays null until the login result arrives, which is what
     * the wait below polls for.
     */
    private MessageEvent event;

    @Subscribe
    public void onEvent(MessageEvent event) {
        this.event = event;
    }

    @Test
    public void shareAndLoginResults() throws Exception {
        WXEntryActivity share = Robolectric.setupActivity(WXEntryActivity.class);
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        share.onResp(shared);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());

        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // Each response gets a fresh activity, because the first one is already finishing.
        Robolectric.setupActivity(WXEntryActivity.class).onResp(cancelled);
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());

        // WeChat's API refuses a code it did not give; its answer is handed on as the login result
        AppServer.start();
        EventBus.getDefault().register(this);
        SendAuth.Resp login = new SendAuth.Resp();
        login.errCode = BaseResp.ErrCode.ERR_OK;
        login.code = "c1";
        Robolectric.setupActivity(WXEntryActivity.class).onResp(login);
        // Idles the main looper for up to 5000 ms until the event arrives; the assertion fails if
        // it never comes.
        assertTrue(MainLooper.idleUntil(5000, () -> event != null));
        EventBus.getDefault().unregister(this);
        assertEquals(1, event.getCode());
        // The errcode is read from the raw result JSON the event carries, so WeChat's own refusal
        // is what reaches the subscriber.
        assertEquals(40001, new JSONObject(event.getResultJson()).getInt("errcode"));
    }
}
