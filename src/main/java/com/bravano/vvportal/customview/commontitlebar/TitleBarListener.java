package com.bravano.vvportal.customview.commontitlebar;

/**
 * 标题栏各按钮的点击
 */
public interface TitleBarListener {
    void onLeftClick();

    void onRightClick();

    void onCenterClick();

    void onSearchClick();

    void onMenuClick();
}
