/*
 * Runs the page-side bridge script in Rhino and plays both ends of a call against it. setUp
 * defines the browser globals the script uses, then evaluates the asset file. send calls are
 * collected in sent, and dispatched event types in events. Each test then calls into the bridge
 * and checks the JSON text it hands to AndroidBridge.send, or the values its callbacks receive.
 */
package net.quamebex.webview.myclass;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.RobolectricTestRunner;

/** Runs assets/WebViewJavascriptBridge.js against a fake of BridgeWebView's AndroidBridge interface. */
@RunWith(RobolectricTestRunner.class)
public class BridgeScriptTest {

    private Context cx;
    private Scriptable scope;

    @Before
    public void setUp() throws Exception {
        // Context.enter binds a context to the current thread; tearDown must call exit on that
        // same thread.
        cx = Context.enter();
        // Level -1 runs scripts in Rhino's interpreter rather than compiling them to classes.
        cx.setOptimizationLevel(-1);
        scope = cx.initStandardObjects();
        // window is made the global object itself, so globals the script sets on window are
        // visible to later js calls.
        js("var window = this, sent = [], events = [];"
                + "var AndroidBridge = {send: function (m) { sent.push(m); }};"
                + "var document = {dispatchEvent: function (e) { events.push(e.type); }};"
                + "function Event(type) { this.type = type; }");
        // The path is relative to the working directory, so the test must run from the module
        // root.
        js(new String(Files.readAllBytes(Paths.get("src/main/assets/WebViewJavascriptBridge.js")), "UTF-8"));
    }

    @After
    public void tearDown() {
        Context.exit();
    }

    private String js(String source) {
        return Context.toString(cx.evaluateString(scope, source, "test", 1, null));
    }

    @Test
    public void pageCallReachesNativeAndAnswerReachesCallback() {
        // join over a single element gives just that type, so exactly one ready event must have
        // fired when the script loaded.
        assertEquals("WebViewJavascriptBridgeReady", js("events.join()"));
        js("WebViewJavascriptBridge.callHandler('fire', '{\"type\":\"getUUID\"}', function (d) { answer = d; })");
        // The data string is passed on as it is, not parsed, and the first callback gets
        // callbackId 1.
        assertEquals("{\"handlerName\":\"fire\",\"data\":\"{\\\"type\\\":\\\"getUUID\\\"}\",\"callbackId\":1}", js("sent[0]"));
        // responseId arrives as the string "1" while callbackId went out as the number 1; the
        // callback must still be found.
        js("WebViewJavascriptBridge._handleMessageFromNative({\"responseData\":\"u1\",\"responseId\":\"1\"})");
        assertEquals("u1", js("answer"));
    }

    @Test
    public void nativeCallReachesPageHandlerAndItsAnswerGoesBack() {
        // The handler stores its data and answers at once through cb.
        js("WebViewJavascriptBridge.registerHandler('functionInJs', function (d, cb) { got = d; cb('done'); })");
        js("WebViewJavascriptBridge._handleMessageFromNative("
                + "{\"data\":\"{\\\"type\\\":\\\"back\\\"}\",\"handlerName\":\"functionInJs\",\"callbackId\":\"1\"})");
        assertEquals("{\"type\":\"back\"}", js("got"));
        // The handler's answer goes back to native with the caller's callbackId as responseId.
        assertEquals("{\"responseId\":\"1\",\"responseData\":\"done\"}", js("sent[0]"));
    }
}
