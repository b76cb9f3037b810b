/*
 * Wires a LoadingFragment's single loading text view from a source view when constructed, and
 * releases it on unbind, which may run only once.
 */
package com.bravano.vvportal.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.syvevik.awBs2e4.R;

public class LoadingFragment_ViewBinding implements Unbinder {

    private LoadingFragment target;

    public LoadingFragment_ViewBinding(LoadingFragment target, View source) {
        this.target = target;

        target.tv = Utils.findRequiredViewAsType(source, R.id.tv_loading, "field 'tv'", TextView.class);
    }

    @Override
    public void unbind() {
        LoadingFragment target = this.target;
        // Repeat calls throw, since the target is nulled right after this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv = null;
    }
}
