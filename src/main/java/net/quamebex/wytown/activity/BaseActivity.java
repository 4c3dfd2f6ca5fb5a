/*
 * Gives its screens one call for runtime permissions: the listener passed to getPermissions is
 * kept until the outcome is known, then called on success, or dropped with a toast on denial.
 */
package net.quamebex.wytown.activity;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import net.quamebex.wytown.myinterface.OnPermissionListener;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the app's AppCompat screens: runtime permissions go through EasyPermissions to a single
 * pending listener, as BaseFragment does for fragments.
 */
public class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * 权限注册变量
     */
    private OnPermissionListener listener;

    /**
     * 权限申请
     *
     * @param perms    权限
     * @param listener 权限申请回调
     */
    public void getPermissions(String[] perms, OnPermissionListener listener) {
        // A new request replaces any pending listener, and every request uses code 1.
        this.listener = listener;
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "应用需要获取相关权限", 1, perms);
        } else if (this.listener != null) {
            this.listener.onPermissionOk();
            this.listener = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 任一权限被拒绝即按申请失败处理
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                onPermissionsDenied(requestCode, Arrays.asList(permissions));
                return;
            }
        }
        // With every permission granted, EasyPermissions goes on to call onPermissionsGranted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (listener != null) {
            listener.onPermissionOk();
            listener = null;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Toast.makeText(this, "权限申请失败", Toast.LENGTH_SHORT).show();
        listener = null;
    }
}
