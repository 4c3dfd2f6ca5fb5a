package net.quamebex.wytown.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import net.quamebex.wytown.MainLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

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
        Robolectric.setupActivity(WXEntryActivity.class).onResp(cancelled);
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());

        // a login code goes to WeChat's token API, which this machine cannot reach
        SendAuth.Resp login = new SendAuth.Resp();
        login.errCode = BaseResp.ErrCode.ERR_OK;
        login.code = "c1";
        Robolectric.setupActivity(WXEntryActivity.class).onResp(login);
        MainLooper.idleUntil(5000, () -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }
}
