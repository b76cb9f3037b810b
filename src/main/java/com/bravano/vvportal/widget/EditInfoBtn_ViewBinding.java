/*
 * Wires an EditInfoBtn's two text views and arrow view from a source view hierarchy when
 * constructed, and clears those references once through unbind.
 */
package com.bravano.vvportal.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.syvevik.awBs2e4.R;

public class EditInfoBtn_ViewBinding implements Unbinder {

    private EditInfoBtn target;

    public EditInfoBtn_ViewBinding(EditInfoBtn target, View source) {
        this.target = target;

        target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv_edit_info_btn1, "field 'tv1'", TextView.class);
        target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv_edit_info_btn2, "field 'tv2'", TextView.class);
        // The arrow is looked up as a plain View, so no type cast or check is applied to it.
        target.arrow = Utils.findRequiredView(source, R.id.arrow_edit_info_btn, "field 'arrow'");
    }

    @Override
    public void unbind() {
        EditInfoBtn target = this.target;
        // A second unbind call fails here, because the first call nulled the stored target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv1 = null;
        target.tv2 = null;
        target.arrow = null;
    }
}
