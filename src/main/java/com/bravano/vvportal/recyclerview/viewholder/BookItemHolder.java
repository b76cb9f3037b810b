package com.bravano.vvportal.recyclerview.viewholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.DownloadRequest;

import java.io.InputStream;
import java.net.URL;

/**
 * 书架或图书列表的一行：封面、书名、下载状态（或价格）、下载/停止按钮，书架上还有删除
 */
public class BookItemHolder extends RecyclerView.ViewHolder {

    public interface Listener {
        void onBookClick(DownloadRequest request, int position);

        void onDownloadClick(DownloadRequest request, int position);

        void onDeleteClick(DownloadRequest request, int position);
    }

    private final ImageView ivCover;
    private final TextView tvName;
    private final TextView tvState;
    private final TextView tvAction;
    private final TextView tvDelete;
    private final Handler uiHandler;
    private final String coinName;
    private final Listener actionDelegate;
    private Listener listener;
    private DownloadRequest request;
    private int position;

    public BookItemHolder(View itemView, RecyclerView.Adapter adapter, Handler uiHandler, int[] coverSizes, String coinName, Listener actionDelegate, boolean isGridLayout) {
        super(itemView);
        ivCover = itemView.findViewById(R.id.iv_cover);
        tvName = itemView.findViewById(R.id.tv_name);
        tvState = itemView.findViewById(R.id.tv_state);
        tvAction = itemView.findViewById(R.id.tv_action);
        tvDelete = itemView.findViewById(R.id.tv_delete);
        this.uiHandler = uiHandler;
        this.coinName = coinName;
        this.actionDelegate = actionDelegate;
        ViewGroup.LayoutParams lp = ivCover.getLayoutParams();
        lp.width = coverSizes[0];
        lp.height = coverSizes[1];
        tvName.setMaxLines(isGridLayout ? 1 : 2);
        itemView.setOnClickListener(v -> actionDelegate.onBookClick(request, position));
        tvAction.setOnClickListener(v -> actionDelegate.onDownloadClick(request, position));
        tvDelete.setOnClickListener(v -> listener.onDeleteClick(request, position));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // mode 1 图书列表，2 书架（可删除）
    public void bind(DownloadRequest request, int position, int mode) {
        this.request = request;
        this.position = position;
        BookDetail book = request.book;
        tvName.setText(book.name);
        tvDelete.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        if (book.isLocked()) {
            tvState.setText(itemView.getContext().getString(R.string.book_price, book.currentPrice, coinName));
            tvAction.setVisibility(View.GONE);
        } else {
            tvAction.setVisibility(book.downloadStatus == 3 ? View.GONE : View.VISIBLE);
            tvAction.setText(book.downloadStatus == 1 || book.downloadStatus == 4 ? R.string.download_stop : R.string.download_start);
            tvState.setText(stateText(book));
        }
        loadCover(book.cover);
    }

    private String stateText(BookDetail book) {
        switch (book.downloadStatus) {
            case 1:
                return itemView.getContext().getString(R.string.download_progress, book.downloadProgress);
            case 3:
                return itemView.getContext().getString(R.string.download_done);
            case 4:
                return itemView.getContext().getString(R.string.download_wait);
            case 5:
                return itemView.getContext().getString(R.string.sts_media_failed);
            default:
                return "";
        }
    }

    // 封面在后台下载，回到界面线程时条目没换才显示
    private void loadCover(String url) {
        ivCover.setImageBitmap(null);
        ivCover.setTag(url);
        if (url == null || url.isEmpty()) return;
        BaseApplication.instance.executor.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                uiHandler.post(() -> {
                    if (url.equals(ivCover.getTag())) ivCover.setImageBitmap(bitmap);
                });
            } catch (Exception e) {
                // 没有封面时留空
            }
        });
    }
}
