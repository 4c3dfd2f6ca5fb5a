/*
 * Page-change listener whose three callbacks all have empty bodies, so subclasses override only
 * the events they need.
 */
package net.quamebex.wytown.myabstract;

import android.support.v4.view.ViewPager;

/**
 * 自定义选择性重写ViewPager的页面变化事件
 */
public abstract class MyPageChange implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

    }
}
