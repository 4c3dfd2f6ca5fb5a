/*
 * Builds the intent for the picker screen: the chained setters store the limit, the single or
 * multiple mode and the preselected paths, and start passes them as extras and opens the picker
 * for a result under the caller's request code.
 */
package net.quamebex.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 多图片选择: 打开 {@link MultiImageSelectorActivity}, 选中的图片路径以 "select_result" 返回
 */
public class MultiImageSelector {

    /**
     * Matches the picker's own fallback of 9 when the extra is absent.
     */
    private int mMaxCount = 9;
    private boolean mMulti = false;
    private ArrayList<String> mOriginData;

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    /**
     * 选择界面不带拍照格(调用方传 false)
     */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    /**
     * 最多可选张数
     */
    public MultiImageSelector count(int count) {
        mMaxCount = count;
        return this;
    }

    /**
     * 多选(默认单选: 点一张即返回)
     */
    public MultiImageSelector multi() {
        mMulti = true;
        return this;
    }

    /**
     * 已选中的图片路径
     */
    public MultiImageSelector origin(ArrayList<String> images) {
        mOriginData = images;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, mMaxCount);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MULTI, mMulti);
        // A null list, when origin was never called, is still put; the picker treats it as no
        // preselection.
        intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mOriginData);
        activity.startActivityForResult(intent, requestCode);
    }
}
