/*
 * Receives requests from the web page as a type string plus a JSON option, runs the matching
 * native feature, and answers through the callback stored in functions under that same type.
 * selectOption dispatches each type. Features that finish later (picking images, taking photos,
 * cropping, scanning QR codes) return through onActivityResult, which encodes images to Base64 on
 * a worker thread and hands the JSON to the main-thread handler. Login and payment results arrive
 * instead as MessageEvent objects in Event. A callback is removed from functions once it is
 * answered, and values read from the option (count, quality, isCut, isAuto) stay in fields until
 * the result comes back.
 */
package net.quamebex.wytown.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.reader.activity.view.ReadActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quamebex.image.CropViewActivity;
import net.quamebex.image.MultiImageSelector;
import net.quamebex.image.utils.FileUtils;
import net.quamebex.scan.activity.ZbarCodeActivity;
import net.quamebex.share.alipay.ALiPayManager;
import net.quamebex.share.bean.MessageEvent;
import net.quamebex.share.qq.QQLoginManager;
import net.quamebex.share.qq.QQShareManager;
import net.quamebex.share.wechat.WeChatLoginManager;
import net.quamebex.share.wechat.WeChatPayManager;
import net.quamebex.share.weibo.WeiBoLoginManager;
import net.quamebex.webview.myclass.JsonUtils;
import net.quamebex.webview.myinterface.CallBackFunction;
import net.quamebex.wytown.bean.Image;
import net.quamebex.wytown.dialog.ShareDialog;
import net.quamebex.wytown.myinterface.OnPermissionListener;
import net.quamebex.wytown.utils.DialogUtils;
import net.quamebex.wytown.utils.ImageUtils;
import net.quamebex.wytown.utils.PostUtils;
import net.quamebex.wytown.utils.SystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses must fill functions before calling selectOption, and must register with EventBus for
 * Event to receive results; X5WebViewActivity does both.
 */
public class BaseJsActivity extends BaseActivity {

    /**
     * SELECT_IMAGE, SELECT_CAMERA and SELECT_SCAN serve both as request codes for
     * startActivityForResult and as msg.what for the handler, so each result reaches the callback
     * key that matches it.
     */
    private static final int SELECT_IMAGE = 101;  //多图片选择
    private static final int SELECT_CAMERA = 102;  //拍照选择
    private static final int SELECT_FILE = 103;  //文件选择
    private static final int POST_APK_NEWEST = 104;
    private static final int IMAGE_CROP = 105;  //图片裁切
    private static final int CAMERA_CROP = 106;
    protected static final int SELECT_SCAN = 107;  //扫描二维码

    /**
     * These are defaults until selectPicture or camera overwrite them from the option. They are
     * kept in fields because onActivityResult reads them only after the picker or camera returns.
     */
    private int imageCount = 9;
    private int quality = 100;
    /**
     * Holds the photo file path returned by FileUtils.startTakePhoto. It is set in camera, read in
     * onActivityResult, and cleared only after the camera callback is answered.
     */
    private String cameraPath = null;
    private boolean isCut = false;

    /**
     * Keyed by request type. If a second request of the same type arrives before the first is
     * answered, it replaces the earlier callback, so only the latest caller gets the result.
     */
    protected HashMap<String, CallBackFunction> functions = new HashMap<>();  //js回调库
    protected boolean isJsInitOver = false;  //js是否初始化结束(点击退出app或后退按钮)
    private boolean isAutoCheckVersion = true;  //是否自动检查版本
    private long time = 0;  //记录按下退出app的时间
    private WeiBoLoginManager weiBoLoginManager;  //发起微博授权的管理器,授权结果交回其SsoHandler

    /**
     * Built as a field while the activity is created on the main thread, so results posted from
     * worker threads run here on the main thread. Every message first hides the progress dialog;
     * what = 0 matches no case and so only closes it, which is how the worker threads report a
     * failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogUtils.hideProgress();
            switch (msg.what) {
                case SELECT_IMAGE: {  //多图片选择
                    CallBackFunction function = functions.get("selectPicture");
                    if (function != null) {
                        function.onCallBack((String) msg.obj);
                        functions.remove("selectPicture");
                    }
                    break;
                }
                case SELECT_CAMERA: {  //拍照选择
                    CallBackFunction function = functions.get("camera");
                    if (function != null) {
                        function.onCallBack((String) msg.obj);
                        functions.remove("camera");
                        // Cleared only when a camera callback was waiting and has been answered.
                        cameraPath = null;
                    }
                    break;
                }
                case SELECT_SCAN: {  //扫描二维码
                    CallBackFunction function = functions.get("scanQR");
                    if (function != null) {
                        function.onCallBack((String) msg.obj);
                        functions.remove("scanQR");
                    }
                    break;
                }
            }
        }
    };

    /**
     * A type with no matching case does nothing. initOver sets the flag that X5WebViewActivity
     * checks before forwarding the back key to the page.
     */
    protected void selectOption(String type, String option) {
        switch (type) {
            case "initOver":  //js初始化结束
                isJsInitOver = true;
                break;
            case "exitApp":  //退出app
                exitApp();
                break;
            case "selectPicture":  //多图片选择
                selectPicture(option);
                break;
            case "camera":  //拍照选择
                camera(option);
                break;
            case "read":  //打开阅读器
                read(option);
                break;
            case "aLiPay":  //支付宝支付
                aLiPay(option);
                break;
            case "weChatPay":  //微信支付
                weChatPay(option);
                break;
            case "jsShare":  //分享
                jsShare(option);
                break;
            case "qqLogin":  //qq第三方登录
                qqLogin(option);
                break;
            case "weChatLogin":  //微信第三方登录
                weChatLogin(option);
                break;
            case "weiBoLogin":  //微博第三方登录
                weiBoLogin(option);
                break;
            case "checkVersion":  //升级检查
                checkVersion(option);
                break;
            case "getUUID":  //获取UUID
                getUUID();
                break;
            case "scanQR":  //扫描二维码
                scanQR(option);
                break;
        }
    }

    private void exitApp() {
        // The app exits on a second press within 2000 ms. For example, with time = 0 a call at t =
        // 10000 shows the toast and sets time to 10000, and a second call at t = 11500 differs by
        // 1500 and finishes the activity.
        if (System.currentTimeMillis() - time > 2000) {
            time = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    private void selectPicture(final String option) {
        // Stored in fields because the picker result comes back later in onActivityResult. isCut
        // leads to cropping only when count is 1 and exactly one image is picked.
        imageCount = JsonUtils.toInt(option, "count");
        quality = JsonUtils.toInt(option, "quality");
        isCut = JsonUtils.toBoolean(option, "isCut");
        getPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new OnPermissionListener() {

            @Override
            public void onPermissionOk() {
                MultiImageSelector selector = MultiImageSelector.create(BaseJsActivity.this);
                selector.showCamera(false);
                selector.count(imageCount);
                selector.multi();
                selector.origin(new ArrayList<String>());
                selector.start(BaseJsActivity.this, SELECT_IMAGE);
            }
        });
    }

    private void camera(final String option) {
        quality = JsonUtils.toInt(option, "quality");
        isCut = JsonUtils.toBoolean(option, "isCut");
        getPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new OnPermissionListener() {

            @Override
            public void onPermissionOk() {
                // The returned path is where the photo will be written; onActivityResult later
                // encodes that file or sends it to cropping.
                cameraPath = FileUtils.startTakePhoto(BaseJsActivity.this, SELECT_CAMERA);
            }
        });
    }

    private void read(String option) {
        getPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new OnPermissionListener() {

            @Override
            public void onPermissionOk() {
                // Option values are read inside the permission callback and passed to the reader
                // as string extras. No reply is sent through functions for this type.
                String userId = JsonUtils.toString(option, "userId");
                String bookId = JsonUtils.toString(option, "bookId");
                String bookName = JsonUtils.toString(option, "bookName");
                String chapterId = JsonUtils.toString(option, "chapterId");
                Intent intent=new Intent(BaseJsActivity.this, ReadActivity.class);
                intent.putExtra("user_id",userId);
                intent.putExtra("book_id",bookId);
                intent.putExtra("book_name",bookName);
                intent.putExtra("chapter_id",chapterId);
                startActivity(intent);
            }
        });
    }

    //支付宝支付
    private void aLiPay(String option) {
        // An empty orderInfo stops before the payment manager is called. Otherwise the outcome
        // arrives later as event code 4 in Event.
        String orderInfo = JsonUtils.toString(option, "orderInfo");
        if (TextUtils.isEmpty(orderInfo)) {
            Toast.makeText(this, "数据出错,无法支付...", Toast.LENGTH_SHORT).show();
            return;
        }
        ALiPayManager.getInstance(this).aLiPay(orderInfo);
    }

    //微信支付
    private void weChatPay(String option) {
        // Each request field is copied from a lowercase option key, and extData is fixed. The
        // outcome arrives as event code 5 in Event.
        PayReq req = new PayReq();
        req.appId = JsonUtils.toString(option, "appid");
        req.partnerId = JsonUtils.toString(option, "partnerid");
        req.prepayId = JsonUtils.toString(option, "prepayid");
        req.nonceStr = JsonUtils.toString(option, "noncestr");
        req.timeStamp = JsonUtils.toString(option, "timestamp");
        req.packageValue = JsonUtils.toString(option, "package");
        req.sign = JsonUtils.toString(option, "sign");
        req.extData = "app data";
        WeChatPayManager.getInstance(this).weChatPay(req);
    }

    //第三方登录、支付宝支付、微信支付结果回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(final MessageEvent event) {
        // Runs on the main thread through EventBus. Codes 1 to 3 forward the event's result JSON
        // unchanged, while codes 4 and 5 send only the success flag, for example
        // {"isSuccess":true}.
        switch (event.getCode()) {
            case 5:  //微信支付结果
                CallBackFunction weChatPayFun = functions.get("weChatPay");
                if (weChatPayFun != null) {
                    weChatPayFun.onCallBack("{\"isSuccess\":" + event.isSuccess() + "}");
                    functions.remove("weChatPay");
                }
                break;
            case 1:  //微信登录结果
                CallBackFunction weChatLoginFun = functions.get("weChatLogin");
                if (weChatLoginFun != null) {
                    weChatLoginFun.onCallBack(event.getResultJson());
                    functions.remove("weChatLogin");
                }
                break;
            case 2:  //qq登录结果
                CallBackFunction qqLoginFun = functions.get("qqLogin");
                if (qqLoginFun != null) {
                    qqLoginFun.onCallBack(event.getResultJson());
                    functions.remove("qqLogin");
                }
                break;
            case 3:  //微博登录结果
                CallBackFunction weiBoLoginFun = functions.get("weiBoLogin");
                if (weiBoLoginFun != null) {
                    weiBoLoginFun.onCallBack(event.getResultJson());
                    functions.remove("weiBoLogin");
                }
                break;
            case 4:  //支付宝支付结果
                CallBackFunction alipayFun = functions.get("aLiPay");
                if (alipayFun != null) {
                    alipayFun.onCallBack("{\"isSuccess\":" + event.isSuccess() + "}");
                    functions.remove("aLiPay");
                }
                break;
        }
    }

    //第三方分享
    private void jsShare(String option) {
        // The dialog takes the raw option string, and no reply is sent through functions from
        // here.
        final ShareDialog share = new ShareDialog(this);
        share.setOption(option).show();
    }

    //qq第三方登录
    private void qqLogin(String option) {
        QQLoginManager.getInstance(this).qqLogin();
    }

    //微信第三方登录
    private void weChatLogin(String option) {
        WeChatLoginManager.getInstance(this).weChatLogin();
    }

    //微博第三方登录
    private void weiBoLogin(String option) {
        // Kept in a field because onActivityResult hands the authorization result back to this
        // manager's SsoHandler; that branch relies on this method having run first.
        weiBoLoginManager = WeiBoLoginManager.getInstance(this);
        weiBoLoginManager.weiBoLogin();
    }

    //升级检查
    private void checkVersion(String option) {
        // The isAuto flag is stored before postApkNewest so the check uses the value sent by the
        // page. The check that runs after the page loads uses whatever value is stored, which is
        // true by default.
        isAutoCheckVersion = JsonUtils.toBoolean(option, "isAuto");
        postApkNewest();
    }

    //获取UUID
    private void getUUID() {
        // Answered synchronously. This works because the caller stores the callback in functions
        // before dispatching.
        CallBackFunction function = functions.get("getUUID");
        if (function != null) {
            function.onCallBack(SystemUtils.getID());
            functions.remove("getUUID");
        }
    }

    //扫描二维码
    private void scanQR(String option) {
        getPermissions(new String[]{Manifest.permission.CAMERA}, new OnPermissionListener() {

            @Override
            public void onPermissionOk() {
                // The decoded text comes back in onActivityResult under SELECT_SCAN and is
                // delivered through the handler.
                Intent intent = new Intent(BaseJsActivity.this, ZbarCodeActivity.class);
                startActivityForResult(intent, SELECT_SCAN);
            }
        });
    }

    /**
     * 检查升级
     */
    protected void postApkNewest() {
        getPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new OnPermissionListener() {

            @Override
            public void onPermissionOk() {
                // isAutoCheckVersion is passed on unchanged, and the call runs only after both
                // storage permissions are granted.
                PostUtils.getNewestAppVersion(BaseJsActivity.this, isAutoCheckVersion);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //拍照获取图片
        if (requestCode == SELECT_CAMERA && resultCode == RESULT_OK) {
            if (functions.get("camera") != null && cameraPath != null) {
                if (isCut) {
                    Intent intent = new Intent(BaseJsActivity.this, CropViewActivity.class);
                    intent.putExtra("crop_path", cameraPath);
                    intent.putExtra("is_circle", true);
                    startActivityForResult(intent, CAMERA_CROP);
                } else {
                    DialogUtils.showLoadProgress(BaseJsActivity.this);
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Image image = new Image();
                            image.setBase64(ImageUtils.pathToBase64(cameraPath, quality));
                            image.setName(new File(cameraPath).getName());
                            Message msg = new Message();
                            msg.what = SELECT_CAMERA;
                            msg.obj = JSON.toJSONString(image);
                            handler.sendMessage(msg);
                        }
                    }).start();
                }
            }
        }
        //多图片选择
        else if (requestCode == SELECT_IMAGE && resultCode == RESULT_OK) {
            // Cropping happens only for a one-image request that returned exactly one path, for
            // example count 1 with isCut true. With count 9 and isCut true, every picked image is
            // encoded without cropping.
            final ArrayList<String> path = data.getStringArrayListExtra("select_result");
            if (isCut && imageCount == 1 && path != null && path.size() == 1) {
                Intent intent = new Intent(BaseJsActivity.this, CropViewActivity.class);
                intent.putExtra("crop_path", path.get(0));
                intent.putExtra("is_circle", true);
                startActivityForResult(intent, IMAGE_CROP);
            } else if (path != null && path.size() > 0) {
                DialogUtils.showLoadProgress(BaseJsActivity.this);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            List<Image> imageList = new ArrayList<>();
                            // Every path is encoded at the same quality. The list is then sent as
                            // a JSON array of Image objects, each with a name and its Base64 data.
                            for (String imgPath : path) {
                                Image image = new Image();
                                image.setBase64(ImageUtils.pathToBase64(imgPath, quality));
                                image.setName(new File(imgPath).getName());
                                imageList.add(image);
                            }
                            Message msg = new Message();
                            msg.what = SELECT_IMAGE;
                            msg.obj = JSON.toJSONString(imageList);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);  //只关闭加载框
                        }
                    }
                }).start();
            }
        }
        //图片裁切
        else if (requestCode == CAMERA_CROP && resultCode == RESULT_OK) {
            // Crop output from the camera path is sent as SELECT_CAMERA, so the page gets a single
            // image object, just as for an uncropped photo.
            final String path = data.getStringExtra("save_path");
            DialogUtils.showLoadProgress(BaseJsActivity.this);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Image image = new Image();
                    image.setBase64(ImageUtils.pathToBase64(path, quality));
                    image.setName(new File(path).getName());
                    Message msg = new Message();
                    msg.what = SELECT_CAMERA;
                    msg.obj = JSON.toJSONString(image);
                    handler.sendMessage(msg);
                }
            }).start();
        }
        //图片裁切
        else if (requestCode == IMAGE_CROP && resultCode == RESULT_OK) {
            // Crop output from the picker is wrapped in a one-item list, so the page gets the same
            // array form as for a multi-image pick.
            final String path = data.getStringExtra("save_path");
            DialogUtils.showLoadProgress(BaseJsActivity.this);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        List<Image> imageList = new ArrayList<>();
                        Image image = new Image();
                        image.setBase64(ImageUtils.pathToBase64(path, quality));
                        image.setName(new File(path).getName());
                        imageList.add(image);
                        Message msg = new Message();
                        msg.what = SELECT_IMAGE;
                        msg.obj = JSON.toJSONString(imageList);
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);  //只关闭加载框
                    }
                }
            }).start();
        } else if (requestCode == SELECT_SCAN && resultCode == RESULT_OK) {
            // Sent through the handler like the other results, so callback lookup and removal stay
            // in one place.
            String qrCodeResult = data.getStringExtra("result");
            Message msg = new Message();
            msg.what = SELECT_SCAN;
            msg.obj = qrCodeResult;
            handler.sendMessage(msg);
        } else if ((requestCode == 10103 || requestCode == 10104) && resultCode == RESULT_OK) {  //qq分享
            Tencent.onActivityResultData(requestCode, resultCode, data, QQShareManager.getInstance(this).getListener());
        } else if (requestCode == 11101 && resultCode == RESULT_OK) {  //qq登录
            Tencent.onActivityResultData(requestCode, resultCode, data, QQLoginManager.getInstance(this).getLoginListener());
        } else if (requestCode == 32973 && resultCode == RESULT_OK) {  //微博
            weiBoLoginManager.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
