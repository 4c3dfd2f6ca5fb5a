/*
 * Displays one guide-page image. initData reads the "imageUrl" string from the fragment arguments,
 * and initView loads it into the layout's ImageView with Glide.
 */
package net.quamebex.wytown.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.quamebex.wytown.R;

public class GuideFragment extends BaseFragment {

    /**
     * 图片
     */
    private ImageView ivPic;
    /**
     * 图片链接
     */
    private String imageUrl;

    @Override
    protected void initData() {
        // getArguments must not be null here, so this fragment needs an arguments Bundle.
        imageUrl = getArguments().getString("imageUrl");
    }

    @Override
    protected void initView(View view) {
        ivPic = view.findViewById(R.id.iv_pic);
        if (!TextUtils.isEmpty(imageUrl)) {
            // With a null or empty URL nothing is loaded and the ImageView keeps its layout state.
            Glide.with(this).load(imageUrl).into(ivPic);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide;
    }
}
