package net.quamebex.share.alipay;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import net.quamebex.share.bean.MessageEvent;
import net.quamebex.share.constant.Constant;
import net.quamebex.share.utils.AppInstallUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * 支付宝支付管理器: pays a signed order string and posts the result as MessageEvent(4).
 */
public class ALiPayManager {
    private Activity activity;

    public static ALiPayManager getInstance(Activity activity) {
        return new ALiPayManager(activity);
    }

    private ALiPayManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 支付宝支付
     *
     * @param orderInfo 服务端签名后的订单信息
     */
    public void aLiPay(final String orderInfo) {
        if (!AppInstallUtils.isAliPayInstalled(activity)) {
            Toast.makeText(activity, Constant.ALI_PAY_UNINSTALLED, Toast.LENGTH_SHORT).show();
            return;
        }
        // payV2 blocks until the pay ends, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                MessageEvent event = new MessageEvent(4);
                event.setSuccess("9000".equals(result.get("resultStatus")));
                EventBus.getDefault().post(event);
            }
        }).start();
    }
}
