package net.quamebex.wytown.bean;

/**
 * The server's envelope {"success":…,"data":{…}}; data is kept as its JSON text.
 */
public class BaseBean {
    private boolean success;
    private String data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
