/*
 * Finds three views in the fragment's layout by id under the source view, stores them in the
 * fragment's fields, and sets those fields back to null when unbind is called.
 */
package com.bravano.vvportal.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.widget.EditInfoBtn;

public class EditInfoFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the binding as already released.
   */
  private EditInfoFragment fragment;

  public EditInfoFragment_ViewBinding(EditInfoFragment fragment, View source) {
    this.fragment = fragment;

    fragment.groupDepartment = Utils.findRequiredViewAsType(source, R.id.group_eib_department, "field 'groupDepartment'", LinearLayout.class);
    fragment.groupOrg = Utils.findRequiredView(source, R.id.group_org, "field 'groupOrg'");
    fragment.eibOrgName = Utils.findRequiredViewAsType(source, R.id.eib_org_name, "field 'eibOrgName'", EditInfoBtn.class);
  }

  @Override
  public void unbind() {
    EditInfoFragment fragment = this.fragment;
    // A second unbind call fails here instead of clearing the fields again.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.groupDepartment = null;
    fragment.groupOrg = null;
    fragment.eibOrgName = null;
  }
}
