/*
 * Generated binding that, after the parent binding runs, finds the red-dot view in the source and
 * stores it in the target.
 */
package com.bravano.vvportal.personal;

import android.view.View;

import butterknife.internal.Utils;

import cn.syvevik.awBs2e4.R;

public class PersonalButtonMessage_ViewBinding extends PersonalButton_ViewBinding {

  private PersonalButtonMessage target;

  public PersonalButtonMessage_ViewBinding(PersonalButtonMessage target, View source) {
    super(target, source);

    this.target = target;

    target.redDot = Utils.findRequiredView(source, R.id.iv_personal_btn_red_dot, "field 'redDot'");
  }

  @Override
  public void unbind() {
    PersonalButtonMessage target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.redDot = null;

    super.unbind();
  }
}
