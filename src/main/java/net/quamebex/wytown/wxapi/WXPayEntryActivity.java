/*
 * Receives WeChat SDK payment results, shows a toast for the outcome and posts a MessageEvent
 * built with 5 on the default EventBus before closing.
 */
package net.quamebex.wytown.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import net.quamebex.share.bean.MessageEvent;
import net.quamebex.share.wechat.ManagerWechat;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		api = ManagerWechat.getApi(this);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When a running instance is reused, the new intent replaces the stored one and is passed
		// to the SDK the same way as in onCreate.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only OK, ERR_COMM and user cancel show a toast and set success. Any other code posts the
		// event without setSuccess being called.
		MessageEvent messageEvent = new MessageEvent(5);
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			messageEvent.setSuccess(true);
		} else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			messageEvent.setSuccess(false);
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
			messageEvent.setSuccess(false);
		}

		// The event is posted for every result code before the activity finishes.
		EventBus.getDefault().post(messageEvent);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {}
}
