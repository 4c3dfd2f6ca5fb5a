/*
 * Hosts the bridge web view that the page's JavaScript talks to, and shows a loading image and a
 * one-time guide pager on top of it. onCreate resolves the address from the intent, starts the
 * guide request, loads the page, and registers with EventBus so that BaseJsActivity.Event receives
 * login and payment results. Every JavaScript call arrives on the "fire" handler, whose callback
 * is stored in functions before selectOption runs the request. Once the page has reported
 * initOver, the back key is forwarded to the page; before that, the back key closes the activity.
 */
package net.quamebex.wytown.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.reader.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quamebex.share.weibo.WeiBoShareManager;
import net.quamebex.webview.myclass.BridgeWebView;
import net.quamebex.webview.myinterface.BridgeHandler;
import net.quamebex.webview.myinterface.CallBackFunction;
import net.quamebex.webview.myinterface.LoadFinishListener;
import net.quamebex.webview.myinterface.LoadProgressListener;
import net.quamebex.wytown.R;
import net.quamebex.wytown.adapter.ViewPagerAdapter;
import net.quamebex.wytown.bean.BaseBean;
import net.quamebex.wytown.bean.Guide;
import net.quamebex.wytown.fragment.GuideFragment;
import net.quamebex.wytown.myabstract.MyPageChange;
import net.quamebex.wytown.okhttp.OkHttp;
import net.quamebex.wytown.utils.ImmersionUtils;

import org.greenrobot.eventbus.EventBus;

public class X5WebViewActivity extends BaseJsActivity {

    /**
     * Intent extra key for the page address; MainActivity uses the same literal.
     */
    public static final String WEBVIEW_URL = "webview_url";

    private BridgeWebView webView;
    private ProgressBar progress;
    private ImageView ivLoad;
    /**
     * Default page address, kept when the intent carries none.
     */
    private String url = "http://portal.example:8888/mobile-app";
    /**
     * Endpoint for the guide image list request.
     */
    private String mainIp = "http://portal.example:8888/fjqssjjk/dataset/AppSerController/invokeservice.do";
    /**
     * This field hides BaseJsActivity's handler within this class. Its only job is hiding the
     * loading image on message 0, which is sent 500 ms after the guide pager appears.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ivLoad.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //打开硬件加速
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_x5webview);
        // Relaxes every StrictMode thread check for the main thread, so network or disk calls made
        // on it are not flagged.
        permitNetworkOnMain();
        // initData must run before initView, because it resolves the url that initView loads.
        initData();
        initView();
        initEvent();
    }

    private void initEvent() {
        // Pairs with the unregister in onDestroy; without it, Event in BaseJsActivity never fires.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running activity are handed to the share manager so it can read
        // a share result.
        WeiBoShareManager.getInstance(this).setWeiBoShareResult(this, intent);
    }

    private void permitNetworkOnMain() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    private void initData() {
        String url = getIntent().getStringExtra(WEBVIEW_URL);
        // A missing or empty extra keeps the default address.
        this.url = TextUtils.isEmpty(url) ? this.url : url;
        getGuideList();
    }

    private void initView() {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        ivLoad = (ImageView) findViewById(R.id.iv_load);
        ivLoad.setVisibility(View.VISIBLE);
        progress = (ProgressBar) findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        //加载网页
        webView = (BridgeWebView) findViewById(R.id.webView);
        // When the page finishes loading, the listener applies immersion styling and hides the
        // loading views, and only then starts the update check, so the check waits for the page.
        webView.loadUrl(url, new LoadFinishListener() {

            @Override
            public void onFinish() {
                ImmersionUtils.initImmersionForH5(X5WebViewActivity.this);
                ivLoad.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                //加载网页后进行升级检查
                postApkNewest();
            }
        });
        webView.setOnLoadProgressListener(new LoadProgressListener() {

            @Override
            public void onProgress(int progressInt) {
                try {
                    progress.setProgress(progressInt);
                } catch (Exception e) {
                    Log.e("X5WebViewActivity", e.toString());
                }
            }
        });
        // Every request from the page is JSON with type and option. The callback is stored under
        // type before dispatch, because synchronous types such as getUUID read it back at once.
        webView.registerHandler("fire", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                String type = JsonUtils.toString(data, "type");
                String option = JsonUtils.toString(data, "option");
                functions.put(type, function);
                selectOption(type, option);
            }
        });
    }

    private void getGuideList() {
        HashMap<String, Object> params = new HashMap<>();
        // The service code, paging and id parameters are serialized into one JSON string, which is
        // sent as the POSTPARAM_JSON form field.
        params.put("INVOKESERVICE_CODE", "0002");
        params.put("DS_ID", "160");
        params.put("PAGE_START", "1");
        params.put("PAGE_LIMIT", "10");
        params.put("PARA_ONE", "356");
        HashMap<String, String> postData = new HashMap<>();
        postData.put("POSTPARAM_JSON", JsonUtils.toJson(params));
        new OkHttp().post(mainIp, postData, new OkHttp.OnPostListener() {

            @Override
            public void onSuccess(String response, String msg) {
                BaseBean bean = JsonUtils.toObject(response, BaseBean.class);
                // If the request fails, the response reports no success, or the info list is
                // empty, no pager is shown and the page appears without a guide.
                if (bean.isSuccess()) {
                    List<Guide> guideList = JsonUtils.toList(JsonUtils.toString(bean.getData(), "info"), Guide.class);
                    if (guideList.size() > 0) {
                        final List<Fragment> fragments = new ArrayList<>();
                        for (Guide guide : guideList) {
                            fragments.add(getGuideFragment(guide.getPATH()));
                        }
                        // A final page with a null image path is appended, and scrolling onto it
                        // hides the pager. For example, three guides give four pages, and the
                        // pager disappears once position reaches 3.
                        fragments.add(getGuideFragment(null));
                        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
                        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
                        viewPager.setAdapter(adapter);
                        viewPager.setVisibility(View.VISIBLE);
                        viewPager.addOnPageChangeListener(new MyPageChange() {

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                if (position == fragments.size() - 1) {
                                    viewPager.setVisibility(View.GONE);
                                }
                            }
                        });
                        // The loading image stays for 500 ms after the pager appears, then this
                        // class's handler hides it.
                        handler.sendEmptyMessageDelayed(0, 500);
                    }
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    //返回Fragment
    private GuideFragment getGuideFragment(String imagePath) {
        GuideFragment guideFragment = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl", imagePath);
        guideFragment.setArguments(bundle);
        return guideFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. Before initOver it closes the activity; after that, the
        // page receives a back event with id 1 and handles it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isJsInitOver) {
                callHandler("{\"type\":\"back\",\"option\":{\"id\":\"1\"}}");
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 调用js端的handler
     *
     * @param data 数据
     */
    private void callHandler(String data) {
        // The page's reply to the call is shown as a toast.
        webView.callHandler("functionInJs", data, new CallBackFunction() {

            @Override
            public void onCallBack(String data) {
                Toast.makeText(X5WebViewActivity.this, data, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
