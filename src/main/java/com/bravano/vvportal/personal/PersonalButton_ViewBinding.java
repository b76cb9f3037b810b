package com.bravano.vvportal.personal;

import android.view.View;

import butterknife.Unbinder;

public class PersonalButton_ViewBinding implements Unbinder {

  private PersonalButton target;

  public PersonalButton_ViewBinding(PersonalButton target, View source) {
    this.target = target;
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}
