package net.quamebex.webview.myinterface;

/**
 * Page loading progress, 0-100.
 */
public interface LoadProgressListener {
    void onProgress(int progress);
}
