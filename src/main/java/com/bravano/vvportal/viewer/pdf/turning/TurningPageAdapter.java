package com.bravano.vvportal.viewer.pdf.turning;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.reader.core.state.ViewerState;

/**
 * 上下翻页的页面列表：绑定、显示、移出屏幕时通知上下翻页的控制器
 */
public class TurningPageAdapter extends RecyclerView.Adapter<TurningPageHolder> {
    private final BookActivity activity;
    private final ViewerState state;
    private int pageCount;
    private boolean released;

    public TurningPageAdapter(BookActivity activity, ViewerState state) {
        this.activity = activity;
        this.state = state;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void release() {
        released = true;
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }

    @Override
    public TurningPageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TurningPageHolder(LayoutInflater.from(activity).inflate(R.layout.viewer_item_turning_page, parent, false), activity, state);
    }

    @Override
    public void onBindViewHolder(TurningPageHolder holder, int position) {
        holder.bind(position + 1, activity.getLinkPage(position + 1));
        activity.getTurningController().addActivePage(holder.pageNum);
    }

    @Override
    public void onViewAttachedToWindow(TurningPageHolder holder) {
        if (!released) activity.getTurningController().addSelectedPage(holder.pageNum);
    }

    @Override
    public void onViewDetachedFromWindow(TurningPageHolder holder) {
        if (!released) activity.getTurningController().detachPage(holder);
    }

    @Override
    public void onViewRecycled(TurningPageHolder holder) {
        activity.getTurningController().removeActivePage(holder.pageNum);
        holder.release();
    }
}
