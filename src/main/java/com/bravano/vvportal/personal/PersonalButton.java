package com.bravano.vvportal.personal;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

/**
 * 个人中心按钮的基类：子类加载各自的布局，加载后绑定控件
 */
public abstract class PersonalButton extends ConstraintLayout {

    public PersonalButton(Context context) {
        super(context);
        initView(context);
    }

    public PersonalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflateLayout(context);
        ButterKnife.bind(this);
    }

    protected abstract void inflateLayout(Context context);
}
