/*
 * Checks a remote service for a newer app version and takes the user from the update prompt
 * through download, progress notification, package check and install. getNewestAppVersion posts a
 * fixed request. On success, isApkNewest compares dotted version numbers and, if the server is
 * ahead, showAlert asks the user and checks notification permission. It then either reuses an
 * already downloaded APK or starts downLoadApk. Progress is throttled into notifications, errors
 * offer a retry, and success leads to downLoadOk and startInstall. The static apkUrl, apkPath and
 * apkName are set by showAlert before the download and error paths read them.
 */
package net.quamebex.wytown.utils;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.reader.okhttp.OkHttp;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.quamebex.webview.myclass.JsonUtils;
import net.quamebex.wytown.R;
import net.quamebex.wytown.bean.Version;

/**
 * 请求网络获取版本信息
 */
public class PostUtils {
    /**
     * Last percentage shown in the notification, which inProgress uses to skip repeats. Because it
     * is static, it keeps its value from one download to the next within the process.
     */
    private static int downLoadPercent = -1;
    /**
     * Download target shared by several methods: showAlert sets all three fields, while
     * downLoadApk and its error handler read them. A retry from downLoadError reuses whatever was
     * last set.
     */
    private static String apkUrl = "";
    private static String apkPath = "";
    private static String apkName = "";

    /**
     * 检查最新版本
     */
    public static void getNewestAppVersion( final Context context, final  boolean isAuto) {
        // With isAuto true the check runs silently: there is no progress dialog, no up-to-date
        // toast and no toast on network failure, though an error reported by the server is still
        // shown.
        if (!isAuto) {
            DialogUtils.showProgress(context, "检查更新中...");
        }
        HashMap<String, String> params = new HashMap<>();
        // The request body is a fixed JSON string sent under one form field, and none of its
        // values depend on the caller.
        params.put("POSTPARAM_JSON", "{\"INVOKESERVICE_CODE\":\"0001\",\"DS_ID\":\"141\",\"PARA_ONE\":\"6\",\"PARA_TWO\":\"0\"}");
        OkHttp okHttp = new OkHttp();
        okHttp.post(params, new OkHttp.OnPostListener() {
            @Override
            public void onSuccess(String reponse, String id) {
                if (!isAuto) {
                    DialogUtils.hideProgress();
                }
                // Both fields are read from the raw response; if msg is absent, the fallback text
                // below is shown instead.
                boolean isSuccess = JsonUtils.toBoolean(reponse, "success");
                String errorMsg = JsonUtils.toString(reponse, "msg");
                if (isSuccess) {
                    // isApkNewest runs first and shows the update dialog itself when the server is
                    // ahead, so an automatic check still prompts. The up-to-date toast only
                    // follows a manual check that found nothing newer.
                    if (isApkNewest(context, reponse) && !isAuto) {
                        Toast.makeText(context, "当前版本是最新版", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //请求错误 ，提示错误
                    Toast.makeText(context, errorMsg == null ? "获取版本信息失败" : errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String error) {
                if (!isAuto) {
                    DialogUtils.hideProgress();
                    Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 检查版本,最新版返回true
     *
     * @param responseStr
     * @return
     */
    private static boolean isApkNewest(Context context, String responseStr) {
        // The version record is nested as data.info inside the response.
        String jsonStr = JsonUtils.toString(responseStr, "data");
        Version version = JSON.parseObject(JsonUtils.toString(jsonStr, "info"), Version.class);
        /*版本号比较*/
        String localV = SystemUtils.getVersionName();
        String[] server = version.getSERVER_VERSION().split("\\.");
        // Each dot-separated part must parse as an int, or Integer.parseInt throws out of this
        // method.
        String[] local = localV.split("\\.");
        // A part that one version lacks counts as 0, so 1.0 and 1.0.0 are the same.
        for (int i = 0; i < Math.max(server.length, local.length); i++) {
            int serverPart = i < server.length ? Integer.parseInt(server[i]) : 0;
            int localPart = i < local.length ? Integer.parseInt(local[i]) : 0;
            // Parts are compared left to right and the first difference decides. Example: server
            // 1.2.0 against local 1.1.9 differs at the second part (2 > 1), so the dialog is shown
            // and false is returned. Server 1.0 against local 1.0.1 reaches the third part, where
            // 0 < 1, and breaks to return true.
            if (serverPart > localPart) {
                showAlert(context, version);
                return false;
            } else if (serverPart < localPart) {
                break;
            }
        }
        // Reached when every part is equal or the local version is ahead.
        return true;
    }

    /**
     * 弹出确认框
     *
     * @param context
     */
    private static void showAlert(final Context context, final Version version) {
        // The buttons get null listeners, and the positive button's listener is attached
        // afterwards so pressing it does not close the dialog by itself. The dialog therefore
        // stays up while the user is sent to notification settings. getButton only returns the
        // button once show() has run.
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("版本更新：")
                .setMessage(version.getUPDATE_INFO())
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .show();
        Button btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNotificationEnabled(context)) {
                    alertDialog.dismiss();
                    apkUrl = version.getUPDATE_URL();
                    // The download goes to the root of external storage, and the file name carries
                    // the server version. A file left by an earlier run for the same version is
                    // therefore found and reused.
                    apkPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    apkName = "wytown_" + version.getSERVER_VERSION() + ".apk";
                    File file = new File(apkPath + "/" + apkName);
                    if (file.exists()) {
                        // An existing file skips the download and goes straight to the install
                        // prompt, where startInstall still checks its package and signatures.
                        downLoadOk(context, file);
                    } else {
                        Toast.makeText(context, "正在下载新版本...", Toast.LENGTH_SHORT).show();
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        downLoadApk(context, manager);
                    }
                } else {
                    Toast.makeText(context, "请开启通知权限", Toast.LENGTH_SHORT).show();
                    // Notifications are required because download progress is reported only
                    // through them.
                    toPermissionSetting(context);
                }
            }
        });
    }

    /**
     * 下载apk
     *
     * @param context
     */
    private static void downLoadApk(final Context context, final NotificationManager manager) {
        OkHttp okHttp = new OkHttp();
        // The file is saved as apkPath/apkName. The id passed to each callback is reused as the
        // notification id, so one notification is updated and later cancelled.
        okHttp.getFile(apkUrl, apkPath, apkName, new OkHttp.OnFileCallBack() {
            @Override
            public void inProgress(float progress, int id) {
                //百分比转化为Int整型
                int percent = getProgress(progress);
                // Only multiples of ten that differ from the last shown value post an update, so
                // one download produces at most eleven notifications (0, 10, up to 100).
                if (percent % 10 == 0 && downLoadPercent != percent) {
                    downLoadPercent = percent;
                    downLoading(context, manager, percent, id);
                }
            }

            @Override
            public void onResponse(File file, int id) {
                // The progress notification is removed before the install prompt appears.
                manager.cancel(id);
                downLoadOk(context, file);
            }

            @Override
            public void onError(int id) {
                // A partly written file is deleted so that the exists() check in showAlert does
                // not later treat it as a finished download.
                File file = new File(apkPath + "/" + apkName);
                if (file.exists()) {
                    file.delete();
                }
                manager.cancel(id);
                downLoadError(context, manager);
            }
        });
    }

    /**
     * 将浮点类型百分比转为int类型
     *
     * @param progress
     * @return
     */
    private static int getProgress(float progress) {
        // The fraction is rounded half-up to two places before scaling. Example: 0.456 becomes
        // 0.46, times 100 gives 46.0, which is cast to 46.
        BigDecimal bigDecimal = new BigDecimal(progress)
                .setScale(2, BigDecimal.ROUND_HALF_UP);
        float num = bigDecimal.floatValue() * 100;
        return (int) num;
    }

    /**
     * 下载出错，询问是否重新下载
     *
     * @param manager
     */
    private static void downLoadError(final Context context, final NotificationManager manager) {
        new AlertDialog.Builder(context)
                .setTitle("提示：")
                .setMessage("下载失败,是否重新下载?")
                .setPositiveButton("重新下载", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A retry reads the same static URL, path and name as the failed attempt.
                        downLoadApk(context, manager);
                    }
                })
                .setNegativeButton("不了", null)
                .setCancelable(false)
                .show();
    }

    /**
     * 下载中,发送通知
     *
     * @param context
     * @param percent
     */
    private static void downLoading(Context context, NotificationManager manager, int percent, int id) {
        Notification notification;
        // From Android O a notification must name a channel, and here the channel id is the
        // download id as text. Creating a channel whose id already exists does not add a second
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id+"", "wytown",
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
            notification = new Notification.Builder(context, id+"")
                    .setProgress(100, percent, false)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText("下载中...")
                    .setContentTitle("正在下载")
                    .build();
        } else {
            // Before O the compat builder is used without a channel, and this branch sets the text
            // through setContentInfo rather than setContentText.
            notification = new NotificationCompat.Builder(context)
                    .setProgress(100, percent, false)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentInfo("下载中...")
                    .setContentTitle("正在下载")
                    .build();
        }
        // Notifying with the same id replaces the earlier progress notification instead of adding
        // another.
        manager.notify(id, notification);
    }

    /**
     * 下载成功提示安装
     */
    private static void downLoadOk(final Context context, final File file) {
        new AlertDialog.Builder(context)
                .setTitle("提示：")
                .setMessage("您确定要安装新版文艺通?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Installation starts only on confirmation. The negative button just
                        // closes the dialog and leaves the file in place.
                        startInstall(context, file);
                    }
                })
                .setNegativeButton("稍后安装", null)
                .setCancelable(false)
                .show();
    }

    /**
     * 启动安装程序
     */
    private static void startInstall(Context context, File file) {
        // An archive that fails the package-name or signature check is deleted, so the exists()
        // shortcut in showAlert does not offer it again.
        if (!hasSameSignature(context, file)) {
            if (file.exists()) {
                file.delete();
            }
            Toast.makeText(context, "安装包校验失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        // 由于没有在Activity环境下启动Activity,设置Flag
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N a file URI handed to another app is rejected, so the archive is
            // shared through the FileProvider authority with a temporary read grant.
            // FLAG_ACTIVITY_NEW_TASK is set only in this branch.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUri = FileProvider.getUriForFile(context, "net.quamebex.wytown.fileprovider", file);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(i);
    }

    /**
     * 判断安装包与当前应用的包名和签名是否一致
     */
    private static boolean hasSameSignature(Context context, File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // A missing or unsigned archive, or one built for another package, fails before any
            // signature comparison.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Signatures are compared as sets, so their order does not matter. Both sides must
            // hold exactly the same signatures, and one extra or missing signature fails the
            // check.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            // Any exception, such as the installed-package lookup throwing, is logged and treated
            // as a mismatch.
            Log.e(PostUtils.class.getSimpleName(), e.toString());
            return false;
        }
    }

    /**
     * 判断通知权限
     *
     * @param context
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From N the compat manager reports the app-wide notification switch directly.
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } else {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                // Below N, the hidden AppOpsManager.checkOpNoThrow is reached by reflection, with
                // the op code read from the OP_POST_NOTIFICATION field. The field is static, so
                // the argument passed to get is ignored.
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                int value = (int) opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED counts as enabled.
                return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                Log.e(PostUtils.class.getSimpleName(), e.toString());
            }
            // Any reflection failure ends here, so on such devices notifications count as disabled
            // and the user is sent to settings.
            return false;
        }
    }

    /**
     * 跳转到权限设置页
     *
     * @param context
     */
    private static void toPermissionSetting(Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O, the package is passed through the EXTRA_APP_PACKAGE extra.
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // Between Lollipop and N the same screen is opened with app_package and app_uid
            // extras; older releases fall back to the app details page.
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // NEW_TASK allows starting the activity from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
