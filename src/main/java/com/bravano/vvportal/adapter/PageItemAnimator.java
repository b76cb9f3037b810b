package com.bravano.vvportal.adapter;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * 首页列表的动画：刷新频道时不做变更的淡入淡出，避免闪烁
 */
public class PageItemAnimator extends DefaultItemAnimator {
    public PageItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
