package com.bravano.vvportal.animator;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * 列表项动画：选中项变化时不做渐变闪烁
 */
public class CustomItemAnimator extends DefaultItemAnimator {

    public CustomItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
