package com.bravano.vvportal.customview.commontitlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syvevik.awBs2e4.R;

/**
 * 页面标题栏：左、右按钮，居中标题，搜索与菜单按钮；搜索在页面数据到达前不可点
 */
public class SuperTitleBar extends LinearLayout {
    private final TextView tvCenter;
    private boolean searchClickable;

    public SuperTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_super_title_bar, this, true);
        tvCenter = findViewById(R.id.tv_title_center);
    }

    public void setTitle(String title) {
        tvCenter.setText(title);
    }

    public void setTitleClickListener(TitleBarListener listener) {
        findViewById(R.id.btn_title_left).setOnClickListener(v -> listener.onLeftClick());
        findViewById(R.id.btn_title_right).setOnClickListener(v -> listener.onRightClick());
        findViewById(R.id.btn_title_menu).setOnClickListener(v -> listener.onMenuClick());
        findViewById(R.id.btn_title_search).setOnClickListener(v -> {
            if (searchClickable) listener.onSearchClick();
        });
        tvCenter.setOnClickListener(v -> listener.onCenterClick());
    }

    public void setBtnSearchClickable(boolean clickable) {
        searchClickable = clickable;
    }
}
