/*
 * Copies the R.id.doodle view under the given root into target.doodleView, and Utils fails at once
 * if that view is absent. unbind clears the field and nulls target, so a second unbind throws
 * IllegalStateException.
 */
package com.bravano.vvportal.course.ui.ppt;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.hzw.doodle.DoodleView;
import cn.syvevik.app.R;

public class PPTPaintFragment_ViewBinding implements Unbinder {
    private PPTPaintFragment target;

    public PPTPaintFragment_ViewBinding(PPTPaintFragment target, View source) {
        this.target = target;

        target.doodleView = Utils.findRequiredViewAsType(source, R.id.doodle, "field 'doodleView'", DoodleView.class);
    }

    @Override
    public void unbind() {
        PPTPaintFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.doodleView = null;
    }
}
