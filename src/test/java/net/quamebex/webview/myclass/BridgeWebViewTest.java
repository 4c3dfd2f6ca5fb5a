/*
 * Tests BridgeWebView's native side on Robolectric's WebView shadow. Messages from the page enter
 * through the AndroidBridge JavaScript interface the view registers, and the main looper is idled
 * so they get handled. Messages to the page are read back from the last script evaluated, which
 * must be a _handleMessageFromNative call. The tests cover loading and progress, a page call
 * reaching a registered handler with its answer, and a native call reaching the page with its
 * reply coming back.
 */
package net.quamebex.webview.myclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BridgeWebViewTest {

    /**
     * Every message to the page is evaluated as this prefix, a JSON object and a closing
     * parenthesis.
     */
    private static final String TO_PAGE = "WebViewJavascriptBridge._handleMessageFromNative(";
    private BridgeWebView view;
    private android.webkit.WebView system;
    private ShadowWebView shadow;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        view = new BridgeWebView(activity, null);
        activity.setContentView(view);
        // getView gives the platform WebView underneath, whose shadow records loads, evaluated
        // scripts and JavaScript interfaces.
        system = (android.webkit.WebView) view.getView();
        shadow = shadowOf(system);
    }

    private void fromPage(String message) throws Exception {
        fromPage(shadow, message);
    }

    /** What the page sends through the view's JavaScript interface, handed to the main thread. */
    public static void fromPage(ShadowWebView shadow, String message) throws Exception {
        // The view must have registered its interface under the name AndroidBridge, or this
        // returns null and the next line throws.
        Object bridge = shadow.getJavascriptInterface("AndroidBridge");
        Method send = bridge.getClass().getMethod("send", String.class);
        // setAccessible is needed because the interface's class may not be public, even though
        // send itself is.
        send.setAccessible(true);
        send.invoke(bridge, message);
        // send is expected to post its work to the main thread, so the looper is idled before the
        // caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject lastToPage() throws Exception {
        String js = shadow.getLastEvaluatedJavascript();
        // The failure message is the script itself, so a wrong prefix or suffix shows what was
        // actually evaluated.
        assertTrue(js, js.startsWith(TO_PAGE) && js.endsWith(")"));
        // Strips the prefix and the final ")". For example,
        // "..._handleMessageFromNative({\"responseId\":\"3\"})" leaves {"responseId":"3"}.
        return new JSONObject(js.substring(TO_PAGE.length(), js.length() - 1));
    }

    @Test
    public void loadGivesBridgeThenFinishesAndReportsProgress() {
        String url = "http://portal.example:8888/mobile-app";
        // seen[0] counts finish callbacks; seen[1] starts at -1 so a progress of 0 would still
        // show up as a change.
        int[] seen = {0, -1};
        view.loadUrl(url, () -> seen[0]++);
        // The progress listener is set after loadUrl and must still receive later progress.
        view.setOnLoadProgressListener(progress -> seen[1] = progress);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertTrue(system.getSettings().getJavaScriptEnabled());
        shadow.getWebChromeClient().onProgressChanged(system, 60);
        assertEquals(60, seen[1]);
        // The load callback must not run on progress, only once the page has finished.
        assertEquals(0, seen[0]);
        shadow.getWebViewClient().onPageFinished(system, url);
        assertEquals(1, seen[0]);
        // Finishing the page is expected to inject the bridge script into it.
        assertTrue(shadow.getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge = {"));
    }

    @Test
    public void pageCallReachesHandlerAndAnswerGoesToPage() throws Exception {
        String[] got = {null};
        view.registerHandler("fire", (data, function) -> {
            got[0] = data;
            function.onCallBack("{\"id\":\"u1\"}");
        });
        // data goes out as a JSON object, but the handler receives it as a string, which JsonUtils
        // then reads.
        fromPage("{\"handlerName\":\"fire\",\"data\":{\"type\":\"getUUID\",\"option\":{}},\"callbackId\":3}");
        assertEquals("getUUID", JsonUtils.toString(got[0], "type"));
        JSONObject answer = lastToPage();
        // The answer's responseId must echo the page's callbackId 3.
        assertEquals("3", answer.getString("responseId"));
        assertEquals("{\"id\":\"u1\"}", answer.getString("responseData"));
    }

    @Test
    public void nativeCallReachesPageAndItsAnswerComesBack() throws Exception {
        String[] got = {null};
        // A native call gives its own callbackId to the page; the callback runs only when a reply
        // with that id comes back.
        view.callHandler("functionInJs", "{\"type\":\"back\"}", data -> got[0] = data);
        JSONObject call = lastToPage();
        assertEquals("functionInJs", call.getString("handlerName"));
        assertEquals("{\"type\":\"back\"}", call.getString("data"));
        // The reply reuses whatever callbackId the call carried, so the test does not depend on
        // how ids are numbered.
        fromPage("{\"responseId\":\"" + call.getString("callbackId") + "\",\"responseData\":\"done\"}");
        assertEquals("done", got[0]);
    }
}
