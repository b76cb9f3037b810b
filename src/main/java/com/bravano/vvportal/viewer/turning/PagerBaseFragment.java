/*
 * Base for dialog fragments that host a ViewPager: setupPager sets up the pager and swaps in a
 * fixed-speed scroller before attaching the adapter. Two static flags, shared by every instance,
 * gate scrolling elsewhere. Creating a fragment turns sAllowScroll off, and dismissing it turns
 * scrolling back on unless state was saved first.
 */
package com.bravano.vvportal.viewer.turning;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.PageAdapter;
import com.bravano.vvportal.widget.FixedSpeedScroller;

import java.lang.reflect.Field;

public abstract class PagerBaseFragment extends BaseDialogFragment {
    protected ViewPager pager;
    protected FixedSpeedScroller scroller;
    //该变量用来控制做成dialog消失时是否将允许滑动变量true或fasle
    public static boolean sScrollerReset = false;
    public static boolean sAllowScroll = true;

    protected void replaceScroller() {
        Field mScroller;
        try {
            // Reflection replaces ViewPager's private scroller with a FixedSpeedScroller; on
            // either failure the stack trace is printed and the pager keeps its built-in scroller.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            scroller = new FixedSpeedScroller(pager.getContext());
            mScroller.set(pager, scroller);
            scroller.duration = 400;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    protected void setupPager(PageAdapter pagerAdapter, int defaultPage) {
        pager.setOffscreenPageLimit(2);

        int pageMargin = (int) getResources().getDimension(R.dimen.viewer_menu_pager_margin);
        pager.setPageMargin(pageMargin);
        replaceScroller();

        pager.setAdapter(pagerAdapter);

        pager.setCurrentItem(defaultPage);
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
        sAllowScroll = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sScrollerReset = true;

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismiss that follows onSaveInstanceState keeps scrolling disabled; the flag is then
        // reset, so only that one dismiss is affected.
        if (!sScrollerReset) {
            sAllowScroll = true;
        }
        sScrollerReset = false;
    }
}
