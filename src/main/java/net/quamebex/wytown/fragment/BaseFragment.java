/*
 * Abstract base fragment that builds its view once and reuses it, and wraps EasyPermissions for
 * runtime permission requests. onCreateView inflates the layout named by getLayoutId, then runs
 * initData before initView, so data read first is ready when the views are set up. getPermissions
 * keeps a single pending OnPermissionListener. It calls that listener at once if every permission
 * is already held; otherwise it is called from onPermissionsGranted, and any denial drops it.
 * showLoadingDialog and hideLoadingDialog use the one shared DialogUtils progress dialog.
 */
package net.quamebex.wytown.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import net.quamebex.wytown.myinterface.OnPermissionListener;
import net.quamebex.wytown.utils.DialogUtils;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    /**
     * 基础界面
     */
    private View baseLayout;
    /**
     * 权限注册变量
     */
    private OnPermissionListener listener;

    /**
     * Runs once per created view, after inflation and before initView, so subclasses can read
     * arguments here that initView then uses.
     */
    protected abstract void initData();

    /**
     * Receives the freshly inflated root view; it is not called again while that view stays
     * cached.
     */
    protected abstract void initView(View view);

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // While the cached view is set, initData and initView are not run again; the same view is
        // returned, taken off its old parent. If inflation or either init throws, the field is
        // cleared and the next call retries.
        if (baseLayout == null) {
            try {
                // attachToRoot is false because the container only supplies layout params; the
                // system adds the returned view itself.
                baseLayout = inflater.inflate(getLayoutId(), container, false);
                initData();
                initView(baseLayout);
            } catch (Exception e) {
                // onCreateView then returns null, so the fragment has no view for this pass.
                baseLayout = null;
                Log.e("BaseFragment", e.toString());
            }
        } else {
            // A cached view can still be attached to its previous container, and adding a view
            // that already has a parent throws, so it is detached first.
            ViewGroup parent = (ViewGroup) baseLayout.getParent();
            if (parent != null) {
                parent.removeView(baseLayout);
            }
        }
        return baseLayout;
    }

    /**
     * 权限申请
     *
     * @param perms    权限
     * @param listener 权限申请回调
     */
    public void getPermissions(String[] perms, OnPermissionListener listener) {
        // Replaces any earlier pending listener, so only the listener from the latest request can
        // be called back.
        this.listener = listener;
        if (!EasyPermissions.hasPermissions(getActivity(), perms)) {
            // Every request uses code 1, and the callbacks below do not look at the code.
            EasyPermissions.requestPermissions(this, "应用需要获取相关权限", 1, perms);
        } else if (this.listener != null) {
            this.listener.onPermissionOk();
            // Cleared after one call so that a later grant callback cannot run it a second time.
            this.listener = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 任一权限被拒绝即按申请失败处理
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                // Passes the whole requested list, not only the refused entries, and skips the
                // EasyPermissions dispatch below.
                onPermissionsDenied(requestCode, Arrays.asList(permissions));
                return;
            }
        }
        // Reached only when every result is granted or grantResults is empty; EasyPermissions then
        // calls back into onPermissionsGranted or onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Toast.makeText(getActivity(), "权限申请成功", Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onPermissionOk();
            listener = null;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Toast.makeText(getActivity(), "权限申请失败", Toast.LENGTH_SHORT).show();
        this.listener = null;
    }

    /**
     * 显示加载进度框
     */
    protected void showLoadingDialog(String msg) {
        DialogUtils.showProgress(getActivity(), msg);
    }

    /**
     * 隐藏加载进度框
     */
    protected void hideLoadingDialog() {
        DialogUtils.hideProgress();
    }

    /**
     * Returns an empty string for null and the argument unchanged otherwise. It overloads
     * Fragment.getString by its String parameter, so getString(R.string.x) still resolves a
     * resource.
     */
    public String getString(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }
}
