package com.bravano.vvportal.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项间距：右侧留 dividerRes 的间距（exceptPosition 那一项除外，-1 表示没有），上下各留 top、bottom 像素
 */
public class ListItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int top;
    private final int exceptPosition;
    private final int bottom;

    public ListItemDecoration(Context context, int dividerRes, int top, int exceptPosition, int bottom) {
        this.space = context.getResources().getDimensionPixelSize(dividerRes);
        this.top = top;
        this.exceptPosition = exceptPosition;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, top, position == exceptPosition ? 0 : space, bottom);
    }
}
