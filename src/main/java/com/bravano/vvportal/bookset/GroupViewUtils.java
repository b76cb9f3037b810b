package com.bravano.vvportal.bookset;

import android.view.View;

import com.bravano.vvportal.BaseApplication;

/**
 * 卡片分组的外观：用应用主题的背景色；卡片的阴影高度
 */
public class GroupViewUtils {
    public static void setupGroupView(View groupView) {
        if (BaseApplication.instance.theme.bgColor != 0) {
            groupView.setBackgroundColor(BaseApplication.instance.theme.bgColor);
        }
    }

    public static void setElevation(View view, float dp) {
        view.setElevation(dp * view.getResources().getDisplayMetrics().density);
    }
}
