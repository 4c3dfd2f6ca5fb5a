package net.quamebex.wytown.myinterface;

/**
 * 权限申请回调接口
 */

public interface OnPermissionListener {

    /**
     * 权限申请成功
     */
    void onPermissionOk();

}
