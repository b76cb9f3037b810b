package com.bravano.vvportal.bookset;

import android.view.View;

import com.bravano.vvportal.BaseApplication;

/**
 * 卡片分组的外观：用应用主题的背景色
 */
public class GroupViewUtils {
    public static void setupGroupView(View groupView) {
        if (BaseApplication.instance.theme.bgColor != 0) {
            groupView.setBackgroundColor(BaseApplication.instance.theme.bgColor);
        }
    }
}
