/*
 * Plain holder for one server reply, with a getter and setter per field; success starts false and
 * msg and data start null until set, and nothing here checks or parses them.
 */
package com.example.reader.activity.bean;

/**
 * The server's envelope {"success":…,"msg":…,"data":{…}}; data is kept as its JSON text.
 */
public class BaseBean {

    private boolean success;
    private String msg;
    private String data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
