package com.bravano.vvportal.activity;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.customview.PopupFragmentTitle;

public class PurchaseRecordFragment_ViewBinding implements Unbinder {
  private PurchaseRecordFragment target;

  public PurchaseRecordFragment_ViewBinding(PurchaseRecordFragment target, View source) {
    this.target = target;

    target.pft = Utils.findRequiredViewAsType(source, R.id.pft_purchase_record, "field 'pft'", PopupFragmentTitle.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv_purchase_record, "field 'rv'", RecyclerView.class);
    target.vipColor = ContextCompat.getColor(source.getContext(), R.color.c_f6);
  }

  @Override
  public void unbind() {
    PurchaseRecordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pft = null;
    target.rv = null;
  }
}
