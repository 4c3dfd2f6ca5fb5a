package net.quamebex.webview.myinterface;

/**
 * An answer travelling back through the bridge: to the page, or from it.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
