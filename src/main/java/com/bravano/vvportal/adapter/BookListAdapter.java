/*
 * Shows a flat list of books with no header, so adapter position i is index i in items, and each
 * BookItem is wrapped in a DownloadRequest built with the same fixed arguments. Download callbacks
 * arrive by book id and are mapped to a row through the base class's findItemPosition. Each
 * callback writes a status or progress into that row's BookItem and then redraws only that row.
 * onBindViewHolder hands each row's book id and position to bindPosition before the holder binds
 * it.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.app.R;

import com.bravano.vvportal.ui.adapter.base.BaseBookAdapter;
import com.bravano.vvportal.loader.AccessChecker;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookStateListener;
import com.bravano.vvportal.model.DownloadRequest;
import com.bravano.vvportal.recyclerview.viewholder.BookItemHolder;

import java.util.ArrayList;

public class BookListAdapter extends BaseBookAdapter {
    /**
     * One entry per row, kept in the order of the constructor's list.
     */
    private ArrayList<DownloadRequest> items = new ArrayList<>();

    public BookListAdapter(Context context, Handler handler, ArrayList<BookItem> bookItems, BookItemHolder.Listener listener) {
        super(context, handler, listener);
        for (BookItem bookItem : bookItems) {
            // Every book gets the same wrapper arguments; only the BookItem differs from row to
            // row.
            items.add(new DownloadRequest(1, -1L, -1, bookItem, false));
        }
    }

    @Override
    public void clearItemFlag(int i) {
        DownloadRequest request;

        // An index past the end leaves nothing to change. A negative index is not caught here, and
        // items.get would throw on it.
        if (i < items.size()) {
            request = items.get(i);
        } else {
            request = null;
        }
        if (request != null) {
            request.pending = false;
        }
    }

    public void onBookStateChanged(int i, BookStateListener bookStateListener) {
        // Only a position that still has a book is redrawn.
        if (i >= 0) {
            BookItem dataItem = getItem(i);
            if (dataItem != null) {
                notifyItemChanged(i);
            }
        }
    }

    public void updateProgressPercent(int bookId, int percent) {
        int position = findItemPosition(bookId);
        if (position >= 0) {
            BookItem item = getItem(position);
            if (item != null) {
                // The update is dropped without a redraw unless the id still matches the row found
                // and the request passes AccessChecker.isAccessible. Any status other than 1 is
                // switched to 1 when progress arrives, so a row in status 2 receiving 40 ends as
                // status 1 at progress 40.
                if (item.id == bookId && AccessChecker.isAccessible(items.get(position))) {
                    item.downloadProgress = percent;
                    if (item.downloadStatus != 1) {
                        item.downloadStatus = 1;
                    }
                    notifyItemChanged(position);
                }
            }
        }
    }

    public void markBookDownloaded(int bookId) {
        int position = findItemPosition(bookId);
        if (position >= 0) {
            BookDetail item = getItem(position);
            if (item != null) {
                if (item.id == bookId) {
                    // Sets status 3 whatever the current status or progress is.
                    item.downloadStatus = 3;
                    notifyItemChanged(position);
                }
            }
        }
    }

    public void markBookReady(int bookId) {
        int position = findItemPosition(bookId);
        if (position >= 0) {
            BookDetail item = getItem(position);
            if (item != null) {
                if (item.id == bookId) {
                    // A progress of 0 is raised to 3 before status 1 is set; any other progress is
                    // kept, so 57 stays 57.
                    if (item.downloadProgress == 0) {
                        item.downloadProgress = 3;
                    }
                    item.downloadStatus = 1;
                    notifyItemChanged(position);
                }
            }
        }
    }

    public void markBookPending(int bookId) {
        int position = findItemPosition(bookId);
        if (position >= 0) {
            BookDetail item = getItem(position);
            if (item != null) {
                if (item.id == bookId) {
                    // Status 2 replaces whatever status the row had, and progress is untouched.
                    item.downloadStatus = 2;
                    notifyItemChanged(position);
                }
            }
        }
    }

    public void markBookError(int bookId) {
        int position = findItemPosition(bookId);
        if (position >= 0) {
            BookDetail item = getItem(position);
            if (item != null) {
                if (item.id == bookId) {
                    // Same progress rule as markBookReady, but the row ends in status 4.
                    if (item.downloadProgress == 0) {
                        item.downloadProgress = 3;
                    }
                    item.downloadStatus = 4;
                    notifyItemChanged(position);
                }
            }
        }
    }

    public BookItem getItem(int i) {
        // Returns null past the end, so the mark methods skip ids whose row is gone. The cast
        // holds because the constructor wraps only BookItem objects.
        return i < items.size() ? (BookItem) items.get(i).book : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DownloadRequest bookItem = items.get(i);
        // The third argument to bind is 1 here, where BookShelfAdapter passes 2.
        bindPosition(((BookItem) bookItem.book).id, i);
        ((BookItemHolder) viewHolder).bind(bookItem, i, 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses the shelf item layout and the base class's handler, cover sizes, coin
        // name, action delegate and layout flag.
        BookItemHolder bookItemHolder = new BookItemHolder(this.inflater.inflate(R.layout.holder_book_shelf_book_item, viewGroup, false), this, this.uiHandler, this.coverSizes, this.coinName, this.actionDelegate, this.isGridLayout);
        bookItemHolder.setListener(this.listener);
        return bookItemHolder;
    }
}
