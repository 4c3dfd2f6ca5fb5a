/*
 * Joins native handlers and page scripts over JSON messages. Native calls go out through
 * callHandler, which stores the answer callback under a fresh id, and the answer comes back
 * through receive when the page sends a matching responseId. Page calls arrive in receive, are
 * routed by handler name, and the handler's answer is sent back with the page's callbackId. The
 * handlers and callbacks maps are the state both directions share, and each page message is moved
 * to the main thread before use.
 */
package net.quamebex.webview.myclass;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import net.quamebex.webview.myinterface.BridgeHandler;
import net.quamebex.webview.myinterface.CallBackFunction;
import net.quamebex.webview.myinterface.LoadFinishListener;
import net.quamebex.webview.myinterface.LoadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * X5 web view with a bridge to its page. Once a page has loaded it gets assets/WebViewJavascriptBridge.js
 * (window.WebViewJavascriptBridge); the page sends through the JavaScript interface AndroidBridge.send(json),
 * native sends through evaluateJavascript of WebViewJavascriptBridge._handleMessageFromNative(json).
 * A message is {handlerName, data, callbackId} (a call) or {responseId, responseData} (an answer).
 */
public class BridgeWebView extends WebView {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by handler name; registering the same name again replaces the earlier handler.
     */
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Pending answers keyed by callback id; an entry is removed only when its answer arrives, so
     * an unanswered call stays here.
     */
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private int lastCallbackId = 0;
    private LoadFinishListener loadFinishListener;
    private LoadProgressListener loadProgressListener;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void send(final String message) {
                // JavaScript interface methods run on a background thread, so the message is
                // posted to the main thread, where the maps and evaluateJavascript are used.
                mainHandler.post(() -> receive(message));
            }
        }, "AndroidBridge");
        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every finished page, so each newly loaded page gets the bridge script
                // again.
                evaluateJavascript(readAsset("WebViewJavascriptBridge.js"), null);
                if (loadFinishListener != null) {
                    loadFinishListener.onFinish();
                    // The finish listener fires once: it is cleared after the first finished page.
                    loadFinishListener = null;
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                if (loadProgressListener != null) {
                    loadProgressListener.onProgress(progress);
                }
            }
        });
    }

    public void loadUrl(String url, LoadFinishListener listener) {
        loadFinishListener = listener;
        loadUrl(url);
    }

    public void setOnLoadProgressListener(LoadProgressListener listener) {
        loadProgressListener = listener;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction function) {
        // Ids are 1, 2, 3 and so on for this view.
        String callbackId = String.valueOf(++lastCallbackId);
        callbacks.put(callbackId, function);
        send("handlerName", handlerName, "data", data, "callbackId", callbackId);
    }

    private void receive(String message) {
        try {
            JSONObject json = new JSONObject(message);
            // An answer is matched and removed by id; an unknown or already used id is ignored.
            if (json.has("responseId")) {
                CallBackFunction function = callbacks.remove(json.getString("responseId"));
                if (function != null) {
                    function.onCallBack(json.optString("responseData"));
                }
                return;
            }
            final String callbackId = json.optString("callbackId");
            BridgeHandler handler = handlers.get(json.optString("handlerName"));
            // A call to an unregistered name gets no answer sent back.
            if (handler != null) {
                handler.handler(json.optString("data"), data -> send("responseId", callbackId, "responseData", data));
            }
        } catch (JSONException e) {
            Log.e("BridgeWebView", e.toString());
        }
    }

    /**
     * Takes alternating keys and values, so it needs an even count; the map becomes a JSON object
     * literal passed as the script argument.
     */
    private void send(String... keysAndValues) {
        Map<String, String> message = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + new JSONObject(message) + ")", null);
    }

    private String readAsset(String name) {
        try (InputStream in = getContext().getAssets().open(name)) {
            // The \A delimiter makes the whole stream one token, so next returns the entire file;
            // a failed open returns an empty script.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            Log.e("BridgeWebView", e.toString());
            return "";
        }
    }
}
