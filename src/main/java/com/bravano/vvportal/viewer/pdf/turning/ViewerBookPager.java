package com.bravano.vvportal.viewer.pdf.turning;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.viewer.book.data.MenuData;

/**
 * 书页翻页器：放大查看（isZoomMode）或禁用时不响应滑动
 */
public class ViewerBookPager extends ViewPager {
    private MenuData bookState;

    public ViewerBookPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBookState(MenuData bookState) {
        this.bookState = bookState;
    }

    private boolean isLocked() {
        return !isEnabled() || (bookState != null && bookState.isZoomMode);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !isLocked() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !isLocked() && super.onTouchEvent(ev);
    }
}
