package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 没有内容的占位行
 */
public class NoneViewHolder extends RecyclerView.ViewHolder {
    public NoneViewHolder(View itemView) {
        super(itemView);
    }
}
