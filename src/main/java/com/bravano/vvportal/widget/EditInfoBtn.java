/*
 * A compound row view that inflates a fixed layout into itself and exposes two text labels and an
 * arrow for callers to fill and toggle. Each of the three constructors inflates the layout and
 * binds the fields. onFinishInflate binds them again once the view has been built from XML.
 */
package com.bravano.vvportal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.syvevik.awBs2e4.R;

public class EditInfoBtn extends ConstraintLayout {

    @BindView(R.id.tv_edit_info_btn1)
    TextView tv1;
    @BindView(R.id.tv_edit_info_btn2)
    TextView tv2;
    @BindView(R.id.arrow_edit_info_btn)
    View arrow;

    public EditInfoBtn(Context context) {
        super(context);
        initView();
    }

    public EditInfoBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditInfoBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Passing this as the root attaches the layout's children directly to this view, so the bind
     * must come after inflation for the three ids to exist in the hierarchy.
     */
    private void initView() {
        View.inflate(getContext(), R.layout.layout_edit_info_button, this);
        ButterKnife.bind(this);
    }

    /**
     * GONE removes the arrow from layout entirely, so it takes no space, rather than leaving a
     * blank gap.
     */
    public void hideArrow() {
        arrow.setVisibility(GONE);
    }

    public void showArrow() {
        arrow.setVisibility(VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    /**
     * The int overloads take a string resource id, and the String overloads set literal text.
     */
    public void setTV1(int resId) {
        tv1.setText(resId);
    }

    public void setTV1(String text) {
        tv1.setText(text);
    }

    public void setTV2(int resId) {
        tv2.setText(resId);
    }

    public void setTV2(String text) {
        tv2.setText(text);
    }
}
