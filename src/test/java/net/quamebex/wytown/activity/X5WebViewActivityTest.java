/*
 * Exercises X5WebViewActivity as a page would drive it: setUp starts AppServer, grants the camera
 * and storage permissions, and builds the activity with the URL extra. fire sends a "fire" call
 * whose callbackId is the call's type, and answer idles the main looper until the last script
 * evaluated in the WebView is a reply with that id. Results from other activities come back
 * through receiveResult, newIntent, onRequestPermissionsResult or the WeChat entry activities.
 * Each test then checks what reaches the page, and the toasts, dialogs and intents started along
 * the way.
 */
package net.quamebex.wytown.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.reader.activity.view.ReadActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import net.quamebex.image.MultiImageSelectorActivity;
import net.quamebex.scan.activity.ZbarCodeActivity;
import net.quamebex.server.AppServer;
import net.quamebex.share.wechat.ManagerWechat;
import net.quamebex.share.wechat.WeChatLoginManager;
import net.quamebex.webview.myclass.BridgeWebView;
import net.quamebex.webview.myclass.BridgeWebViewTest;
import net.quamebex.wytown.MainLooper;
import net.quamebex.wytown.R;
import net.quamebex.wytown.fragment.GuideFragment;
import net.quamebex.wytown.utils.SystemUtils;
import net.quamebex.wytown.wxapi.WXEntryActivity;
import net.quamebex.wytown.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The H5 host as MainActivity opens it, against the stand-in server; the page is played by the test. */
@RunWith(RobolectricTestRunner.class)
public class X5WebViewActivityTest {

    private static final String URL = "http://portal.example:8888/mobile-app";
    /**
     * The same message prefix that BridgeWebViewTest checks; toPage strips it to get the JSON.
     */
    private static final String TO_PAGE = "WebViewJavascriptBridge._handleMessageFromNative(";
    /**
     * Kept so tearDown can end the lifecycle and tests can deliver a new intent.
     */
    private ActivityController<X5WebViewActivity> controller;
    private X5WebViewActivity activity;
    private android.webkit.WebView system;
    private ShadowWebView shadow;

    @Before
    public void setUp() throws Exception {
        // The activity fetches guide pages and version data from this server, so it must be
        // running before the activity is built.
        AppServer.start();
        // Granted up front so camera and picture features open without a permission prompt, unless
        // a test denies one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(X5WebViewActivity.class,
                new Intent().putExtra(X5WebViewActivity.WEBVIEW_URL, URL)).setup();
        activity = controller.get();
        // The WebView underneath BridgeWebView is the one whose shadow records loads, scripts and
        // JavaScript interfaces.
        system = (android.webkit.WebView) ((BridgeWebView) activity.findViewById(R.id.webView)).getView();
        shadow = shadowOf(system);
    }

    @After
    public void tearDown() {
        // Pauses, stops and destroys the activity after each test, so the next one starts from a
        // fresh instance.
        controller.pause().stop().destroy();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fails the test if done does not hold within five seconds of idling the main looper.
        assertTrue(MainLooper.idleUntil(5000, done));
    }

    private void fromPage(String message) throws Exception {
        BridgeWebViewTest.fromPage(shadow, message);
    }

    private JSONObject toPage() throws Exception {
        String js = shadow.getLastEvaluatedJavascript();
        // Unlike BridgeWebViewTest's lastToPage, this gives an empty object when nothing has been
        // evaluated yet or the last script is not a bridge message, so waitFor can poll it without
        // failing.
        return js == null || !js.startsWith(TO_PAGE) ? new JSONObject()
                : new JSONObject(js.substring(TO_PAGE.length(), js.length() - 1));
    }

    /** the page's WebViewJavascriptBridge.callHandler("fire", {type, option}, callback) */
    private void fire(String type, String option) throws Exception {
        // option is pasted in as raw JSON text, so it must be valid JSON. For example,
        // fire("getUUID", "{}") sends
        // {"handlerName":"fire","data":{"type":"getUUID","option":{}},"callbackId":"getUUID"}.
        fromPage("{\"handlerName\":\"fire\",\"data\":{\"type\":\"" + type + "\",\"option\":" + option
                + "},\"callbackId\":\"" + type + "\"}");
    }

    /** what native answered the page's last call of that type */
    private String answer(String type) throws Exception {
        // Only the most recent evaluated script is checked, so the answer has to be the last thing
        // sent to the page; a parse error just counts as not yet.
        waitFor(() -> {
            try {
                return type.equals(toPage().optString("responseId"));
            } catch (Exception e) {
                return false;
            }
        });
        // responseData is read from the same last script that matched.
        return toPage().getString("responseData");
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A bare PackageInfo is enough for a check by package name to find the app as installed.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private IntentForResult started() {
        // Removes and returns the oldest activity started for a result that has not been taken
        // yet, or null if there is none.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void loadsPageWithProgressShowsGuidesThenChecksVersion() throws Exception {
        assertEquals(URL, shadow.getLastLoadedUrl());
        shadow.getWebChromeClient().onProgressChanged(system, 60);
        // The progress bar must follow the chrome client's progress value.
        assertEquals(60, ((ProgressBar) activity.findViewById(R.id.progress)).getProgress());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // two guide pages from the server, then an empty one that hides the pager
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Moving straight to the third, empty page must hide the pager.
        pager.setCurrentItem(2, false);
        assertEquals(View.GONE, pager.getVisibility());

        shadow.getWebViewClient().onPageFinished(system, URL);
        // When the page finishes, the loading image is hidden and the bridge script is injected.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_load).getVisibility());
        assertTrue(shadow.getLastEvaluatedJavascript().contains("WebViewJavascriptBridge"));
        // the server's 1.0.1 is newer than the app's 1.0.0
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The automatic check must show the update dialog, and its message must include the
        // release text checked here.
        assertTrue(message.getText().toString().contains("阅读器翻页更流畅"));
    }

    @Test
    public void guidePageRetriesAFailedViewAndKeepsAGoodOne() {
        GuideFragment guide = new GuideFragment();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // without its arguments initData fails, and no half-made view is kept
        fragments.beginTransaction().add(guide, "guide").commitNow();
        // After the failed first creation the fragment holds no view.
        assertNull(guide.getView());
        // Even an empty Bundle is enough for the next creation to succeed.
        guide.setArguments(new Bundle());
        fragments.beginTransaction().detach(guide).commitNow();
        // Detaching and attaching again makes the fragment try to create its view a second time.
        fragments.beginTransaction().attach(guide).commitNow();
        View view = guide.getView();
        assertNotNull(view);
        fragments.beginTransaction().detach(guide).commitNow();
        fragments.beginTransaction().attach(guide).commitNow();
        // Once created, the view must be reused after another detach and attach, not built again.
        assertSame(view, guide.getView());
    }

    @Test
    public void checkVersionByHandOnTheNewestShowsToast() throws Exception {
        // Giving the app the same version as the server makes a manual check report that it is up
        // to date.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .versionName = "1.0.1";
        fire("checkVersion", "{\"isAuto\":false}");
        // The toast reads 当前版本是最新版, the text a manual check shows when no newer version exists.
        waitFor(() -> "当前版本是最新版".equals(ShadowToast.getTextOfLatestToast()));
        // a version with fewer parts is compared part by part too
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .versionName = "1.0";
        fire("checkVersion", "{\"isAuto\":false}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void updateDownloadsThePackageThenChecksItsSignature() throws Exception {
        fire("checkVersion", "{\"isAuto\":false}");
        // A manual check against the app's 1.0.0 must bring up the update dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // once downloaded, the package is offered for install; the server's is not signed as the app
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                .getText().toString().contains("安装"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The install confirmation's work is posted to the main thread, so the looper is idled
        // before the toast is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The downloaded package fails the signature check, so it is not installed.
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        // The rejected package must be deleted from external storage and not left behind.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "wytown_1.0.1.apk").exists());
    }

    @Test
    public void permissionIsAskedBeforeTheScannerOpens() throws Exception {
        String[] camera = {Manifest.permission.CAMERA};
        // Denying the camera makes scanQR ask for permission before opening anything.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(camera);
        fire("scanQR", "{}");
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The test expects the camera request to use request code 1, and answers it with a denial.
        activity.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限申请失败", ShadowToast.getTextOfLatestToast());
        // nothing was started but the request
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started().intent.getAction());
        // Asking again and granting this time must end with the scanner started.
        fire("scanQR", "{}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        activity.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ZbarCodeActivity.class.getName(), started().intent.getComponent().getClassName());
    }

    @Test
    public void weiBoShareResultArrivesAsNewIntent() {
        // A new intent with share_result 0 must show the share-success toast.
        controller.newIntent(new Intent().putExtra("share_result", 0));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersUuidAliPayAndExitApp() throws Exception {
        fire("getUUID", "{}");
        // The page must receive exactly the ID that SystemUtils.getID gives.
        assertEquals(SystemUtils.getID(), answer("getUUID"));

        // An empty orderInfo must stop the payment with the data-error toast.
        fire("aLiPay", "{\"orderInfo\":\"\"}");
        assertEquals("数据出错,无法支付...", ShadowToast.getTextOfLatestToast());

        fire("exitApp", "{}");
        // One exitApp call alone must not close the activity; a second call right after it does.
        assertFalse(activity.isFinishing());
        fire("exitApp", "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readOpensTheReaderWithTheIds() throws Exception {
        // The reader is started with the user, book and chapter ids as extras; bookName is sent
        // but not checked.
        fire("read", "{\"userId\":\"2001\",\"bookId\":\"1\",\"bookName\":\"书\",\"chapterId\":\"101\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2001", intent.getStringExtra("user_id"));
        assertEquals("1", intent.getStringExtra("book_id"));
        assertEquals("101", intent.getStringExtra("chapter_id"));
    }

    @Test
    public void backKeyGoesToThePageOnceItIsReady() throws Exception {
        // initOver marks the page as ready, which changes what the back key does.
        fire("initOver", "{}");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key becomes a functionInJs call to the page with type back, and the activity
        // stays open.
        JSONObject call = toPage();
        assertEquals("functionInJs", call.getString("handlerName"));
        assertEquals("back", new JSONObject(call.getString("data")).getString("type"));
        assertFalse(activity.isFinishing());
        // The page's reply text is shown as a toast.
        fromPage("{\"responseId\":\"" + call.getString("callbackId") + "\",\"responseData\":\"返回\"}");
        assertEquals("返回", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyBeforeThePageIsReadyFinishes() {
        // Before initOver, the back key simply finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weiBoLoginResultReachesThePage() throws Exception {
        // Weibo must be installed, or the login only shows the not-installed toast.
        install("com.sina.weibo");
        fire("weiBoLogin", "{}");
        IntentForResult authorize = started();
        assertEquals(32973, authorize.requestCode);
        // receiveResult delivers the authorization to the activity's onActivityResult under the
        // request it started.
        shadowOf(activity).receiveResult(authorize.intent, Activity.RESULT_OK, new Intent()
                .putExtra("uid", "U1").putExtra("access_token", "T1").putExtra("expires_in", "3600"));
        assertTrue(answer("weiBoLogin").contains("U1"));
    }

    @Test
    public void weChatLoginProfileReachesThePage() throws Exception {
        // WeChat checks its own signature, which no test package has: an API that sends nothing stands in
        ManagerWechat.getApi(activity);
        ReflectionHelpers.setStaticField(ManagerWechat.class, "api", Proxy.newProxyInstance(
                IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? true : null));
        // Clears the cached login manager so it is built again with the proxy api in place.
        ReflectionHelpers.setStaticField(WeChatLoginManager.class, "mInstance", null);
        install("com.tencent.mm");
        // finally restores both static fields even when an assertion fails, so the proxy does not
        // reach other tests.
        try {
            fire("weChatLogin", "{}");
            // WeChat comes back with a login code that the stand-in API lists
            SendAuth.Resp login = new SendAuth.Resp();
            login.errCode = BaseResp.ErrCode.ERR_OK;
            login.code = "wxcode-li-1";
            // The login response goes through WXEntryActivity, as the WeChat app would deliver it.
            Robolectric.setupActivity(WXEntryActivity.class).onResp(login);
            // The page must receive the profile fetched with that code, with its openid and
            // nickname.
            JSONObject profile = new JSONObject(answer("weChatLogin"));
            assertEquals("oLiXiaoyu01", profile.getString("openid"));
            assertEquals("李晓雨", profile.getString("nickname"));
        } finally {
            ReflectionHelpers.setStaticField(ManagerWechat.class, "api", null);
            ReflectionHelpers.setStaticField(WeChatLoginManager.class, "mInstance", null);
        }
    }

    @Test
    public void weChatPayResultReachesThePage() throws Exception {
        fire("weChatPay", "{\"appid\":\"wx\",\"prepayid\":\"p1\"}");
        PayResp resp = new PayResp();
        // errCode 0 is the success code, which must reach the page as {"isSuccess":true}.
        resp.errCode = 0;
        Robolectric.setupActivity(WXPayEntryActivity.class).onResp(resp);
        assertEquals("{\"isSuccess\":true}", answer("weChatPay"));
    }

    private String picture(String name) throws Exception {
        // Writes a small PNG into the cache directory and returns its path, as a picture selector
        // result would give.
        File file = new File(activity.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void picturesFromTheSelectorReachThePageAsBase64() throws Exception {
        fire("selectPicture", "{\"count\":2,\"quality\":80,\"isCut\":false}");
        IntentForResult selector = started();
        assertEquals(MultiImageSelectorActivity.class.getName(), selector.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture("a.png"));
        paths.add(picture("b.png"));
        // The selected paths come back under select_result, in the order they were chosen.
        shadowOf(activity).receiveResult(selector.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", paths));
        JSONArray images = new JSONArray(answer("selectPicture"));
        assertEquals(2, images.length());
        // The answer keeps the selection's order, and each entry holds the file name and non-empty
        // Base64 data.
        assertEquals("b.png", images.getJSONObject(1).getString("name"));
        assertFalse(images.getJSONObject(0).getString("base64").isEmpty());
    }

    @Test
    public void photoFromTheCameraReachesThePage() throws Exception {
        // as on a device, DCIM lies in the external storage; FileProvider keeps the roots it saw
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // an earlier picture request asked for a crop; the photo asks for none
        fire("selectPicture", "{\"count\":1,\"quality\":80,\"isCut\":true}");
        // Takes the selector request so the next started() gives the camera request.
        started();
        fire("camera", "{\"quality\":80}");
        IntentForResult capture = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The capture result carries no data intent; the photo is read from the output file.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        JSONObject image = new JSONObject(answer("camera"));
        // The crop asked for by the earlier request must not apply here: the photo's own JPEG file
        // name comes back.
        assertTrue(image.getString("name").endsWith(".jpg"));
        assertNotNull(image.getString("base64"));
    }

    @Test
    public void scannedTextReachesThePage() throws Exception {
        fire("scanQR", "{}");
        IntentForResult scan = started();
        assertEquals(ZbarCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "http://x/1"));
        // The scanner's result extra must reach the page unchanged.
        assertEquals("http://x/1", answer("scanQR"));
    }
}
