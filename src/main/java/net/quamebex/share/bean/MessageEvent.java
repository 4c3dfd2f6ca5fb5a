package net.quamebex.share.bean;

/**
 * EventBus message of a login or pay result. Codes: 1 WeChat login, 2 QQ login, 3 Weibo login,
 * 4 Alipay, 5 WeChat pay.
 */
public class MessageEvent {
    private final int code;
    private boolean success;
    private String resultJson;

    public MessageEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getResultJson() {
        return resultJson;
    }

    public void setResultJson(String resultJson) {
        this.resultJson = resultJson;
    }
}
