package com.ruffian.library.widget.helper;

import android.widget.TextView;

/**
 * 代替 RWidgetHelper 的 RTextViewHelper：设置常态文字颜色
 */
public class RTextViewHelper {
    private final TextView view;

    public RTextViewHelper(TextView view) {
        this.view = view;
    }

    public RTextViewHelper setTextColorNormal(int color) {
        view.setTextColor(color);
        return this;
    }
}
