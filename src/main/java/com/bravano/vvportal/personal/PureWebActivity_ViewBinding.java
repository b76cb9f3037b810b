/*
 * Assigns PureWebActivity's container and rrpb fields from views found by id in the source view,
 * and nulls them again on unbind; ButterKnife.bind(this) in the activity uses this class.
 */
package com.bravano.vvportal.personal;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.customview.RoundRectProgressBar;

public class PureWebActivity_ViewBinding implements Unbinder {

  private PureWebActivity target;

  public PureWebActivity_ViewBinding(PureWebActivity target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container_webview_pure, "field 'container'", ViewGroup.class);
    target.rrpb = Utils.findRequiredViewAsType(source, R.id.rrpb_pure_web, "field 'rrpb'", RoundRectProgressBar.class);
  }

  @Override
  public void unbind() {
    PureWebActivity target = this.target;
    // A second unbind throws instead of silently doing nothing; the target reference is dropped
    // before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.rrpb = null;
  }
}
