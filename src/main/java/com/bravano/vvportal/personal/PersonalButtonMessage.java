/*
 * A PersonalButton variant whose layout includes a red-dot indicator, which callers can show or
 * hide.
 */
package com.bravano.vvportal.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;

import cn.syvevik.awBs2e4.R;

public class PersonalButtonMessage extends PersonalButton {

    /**
     * Assigned by the generated binding and set to null by unbind, so show and hide work only
     * while bound.
     */
    @BindView(R.id.iv_personal_btn_red_dot)
    View redDot;

    public PersonalButtonMessage(Context context) {
        super(context);
    }

    public PersonalButtonMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overrides the parent's inflation hook so this layout becomes the view's child content.
     */
    @Override
    protected void inflateLayout(Context context) {
        inflate(context, R.layout.layout_personal_button_message, this);
    }

    public void hideRedDot() {
        redDot.setVisibility(GONE);
    }

    public void showRedDot() {
        redDot.setVisibility(VISIBLE);
    }
}
