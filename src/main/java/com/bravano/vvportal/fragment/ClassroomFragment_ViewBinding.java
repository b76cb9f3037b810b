/*
 * Fills the fragment's four view fields from the inflated layout by id and nulls them on unbind;
 * ClassroomFragment calls unbind in onDestroyView.
 */
package com.bravano.vvportal.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.syvevik.awBs2e4.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.vvportal.customview.PopupFragmentTitle;

public class ClassroomFragment_ViewBinding implements Unbinder {
    private ClassroomFragment target;

    public ClassroomFragment_ViewBinding(ClassroomFragment target, View source) {
        this.target = target;

        // The description string names the field in the exception thrown when the id is missing or
        // the view has another type.
        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_classroom, "field 'pft'", PopupFragmentTitle.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_classroom, "field 'rv'", RecyclerView.class);
        target.tvErr = Utils.findRequiredView(source, R.id.tv_classroom_err, "field 'tvErr'");
        target.srl = Utils.findRequiredViewAsType(source, R.id.srl_classroom, "field 'srl'", SmartRefreshLayout.class);
    }

    @Override
    public void unbind() {
        ClassroomFragment target = this.target;
        // A second unbind fails instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pft = null;
        target.rv = null;
        target.tvErr = null;
        target.srl = null;
    }
}
