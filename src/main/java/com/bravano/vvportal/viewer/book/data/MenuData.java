package com.bravano.vvportal.viewer.book.data;

import java.io.Serializable;

/**
 * 阅读器菜单与显示设置
 */
public class MenuData implements Serializable {
    // 显示方式：1 平板可旋转，2 不处理，3 横屏，4 锁定时横屏
    public int displayMode;
    public boolean orientationLocked;
}
