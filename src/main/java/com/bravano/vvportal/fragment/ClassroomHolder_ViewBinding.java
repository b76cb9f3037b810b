/*
 * Looks up the holder's eight views by id on construction and nulls them on unbind. Every lookup
 * is required, so a layout that lacks any of these ids, or holds a view of another type under one,
 * fails as soon as the holder is created.
 */
package com.bravano.vvportal.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.syvevik.awBs2e4.R;

public class ClassroomHolder_ViewBinding implements Unbinder {
    private ClassroomHolder target;

    public ClassroomHolder_ViewBinding(ClassroomHolder target, View source) {
        // The target is kept only so that unbind can clear its fields.
        this.target = target;

        target.groupTitle = Utils.findRequiredView(source, R.id.group_classroom_title, "field 'groupTitle'");
        target.groupBG = Utils.findRequiredView(source, R.id.group_classroom, "field 'groupBG'");
        target.eptView = Utils.findRequiredView(source, R.id.ept_classroom, "field 'eptView'");
        // Must be a LinearLayout, because bindData adds course rows to it.
        target.groupCourse = Utils.findRequiredViewAsType(source, R.id.group_classroom_course, "field 'groupCourse'", LinearLayout.class);
        target.tvClassName = Utils.findRequiredViewAsType(source, R.id.tv_class_data_name, "field 'tvClassName'", TextView.class);
        target.tvClassNameOver = Utils.findRequiredViewAsType(source, R.id.tv_class_data_name_over, "field 'tvClassNameOver'", TextView.class);
        target.tvClassAuthor = Utils.findRequiredViewAsType(source, R.id.tv_class_data_author, "field 'tvClassAuthor'", TextView.class);
        target.tvClassStuCount = Utils.findRequiredViewAsType(source, R.id.tv_class_data_stu_count, "field 'tvClassStuCount'", TextView.class);
    }

    @Override
    public void unbind() {
        ClassroomHolder target = this.target;
        // A cleared target marks the binding as spent, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.groupTitle = null;
        target.groupBG = null;
        target.eptView = null;
        target.groupCourse = null;
        target.tvClassName = null;
        target.tvClassNameOver = null;
        target.tvClassAuthor = null;
        target.tvClassStuCount = null;
    }
}
