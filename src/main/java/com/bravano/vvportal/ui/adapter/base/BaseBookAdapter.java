package com.bravano.vvportal.ui.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.display.DisplayUtils;
import com.bravano.vvportal.model.DownloadRequest;
import com.bravano.vvportal.recyclerview.viewholder.BookItemHolder;

/**
 * 图书列表的共用部分：图书 id 与列表位置的对应、封面尺寸与加载、价格单位、条目操作的转交
 */
public abstract class BaseBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final LayoutInflater inflater;
    // 封面在后台线程下载，经它回到界面线程
    protected final Handler uiHandler;
    protected final int[] coverSizes;
    protected final String coinName;
    // 平板上按网格排
    protected final boolean isGridLayout = DisplayUtils.isTablet();
    protected BookItemHolder.Listener listener;
    // 条目的操作先清掉条目的待处理标记，再交给 listener
    protected final BookItemHolder.Listener actionDelegate = new BookItemHolder.Listener() {
        @Override
        public void onBookClick(DownloadRequest request, int position) {
            clearItemFlag(position);
            if (listener != null) listener.onBookClick(request, position);
        }

        @Override
        public void onDownloadClick(DownloadRequest request, int position) {
            clearItemFlag(position);
            if (listener != null) listener.onDownloadClick(request, position);
        }

        @Override
        public void onDeleteClick(DownloadRequest request, int position) {
            if (listener != null) listener.onDeleteClick(request, position);
        }
    };
    private final SparseIntArray positions = new SparseIntArray();

    public BaseBookAdapter(Context context, Handler handler, BookItemHolder.Listener listener) {
        this.inflater = LayoutInflater.from(context);
        this.uiHandler = handler;
        this.listener = listener;
        this.coverSizes = new int[]{context.getResources().getDimensionPixelSize(R.dimen.book_cover_width),
                context.getResources().getDimensionPixelSize(R.dimen.book_cover_height)};
        this.coinName = BaseApplication.instance.appConfig.coinName;
    }

    public abstract void clearItemFlag(int position);

    // 图书在列表里的位置，不在列表里为 -1
    protected int findItemPosition(int bookId) {
        return positions.get(bookId, -1);
    }

    protected void bindPosition(int bookId, int position) {
        positions.put(bookId, position);
    }

    protected void unbindPosition(int bookId) {
        positions.delete(bookId);
    }

    protected void clearPositions() {
        positions.clear();
    }
}
