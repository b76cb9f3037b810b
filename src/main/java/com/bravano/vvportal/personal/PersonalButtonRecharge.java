/*
 * A PersonalButton variant whose only change is the layout it inflates through the overridden
 * inflateLayout hook.
 */
package com.bravano.vvportal.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.syvevik.awBs2e4.R;

public class PersonalButtonRecharge extends PersonalButton {

    public PersonalButtonRecharge(Context context) {
        super(context);
    }

    public PersonalButtonRecharge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout(Context context) {
        // Passing this as the root attaches the inflated children directly to the button.
        inflate(context, R.layout.layout_personal_button_recharge, this);
    }
}
