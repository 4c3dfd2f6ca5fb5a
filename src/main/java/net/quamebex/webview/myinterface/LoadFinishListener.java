/*
 * Callback with one method, onFinish, taking no arguments and returning nothing.
 */
package net.quamebex.webview.myinterface;

public interface LoadFinishListener {
    void onFinish();
}
