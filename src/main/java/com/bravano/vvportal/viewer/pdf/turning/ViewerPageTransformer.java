package com.bravano.vvportal.viewer.pdf.turning;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 翻页时让监听者跟随正在翻走的页移动页边阴影（参数为该页左边的像素位置），停下时隐藏阴影
 */
public class ViewerPageTransformer implements ViewPager.PageTransformer {

    public interface Listener {
        void transformPage(View page, float position);

        void hideShadow();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void transformPage(View page, float position) {
        if (listener == null) return;
        if (position == 0) {
            listener.hideShadow();
        } else if (position > -1 && position < 0) {
            listener.transformPage(page, page.getWidth() * position);
        }
    }
}
