package net.quamebex.webview.myinterface;

/**
 * Native code answering a page's call; data is the page's message as text.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
