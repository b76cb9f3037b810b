/*
 * Shows the bookshelf: position 0 is a header bound to the books list, and positions from 1 on are
 * DownloadRequest rows that may be single books or series, so row index equals position minus 1.
 * Single books are located through the base class's findItemPosition, and series through
 * positionByBookId, which is filled during binding. Download callbacks update the matching row on
 * the calling thread. They also queue updateProgress on BaseApplication's executor, which
 * recomputes each locked series that contains the book and posts its position to the update
 * handler. setData replaces the rows and reconciles old rows against new ones in the background,
 * and detachBook removes a row, its stored records and, for a series, its member books.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.app.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ui.adapter.base.BaseBookAdapter;
import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.bookset.SeriesStateUtils;
import com.bravano.vvportal.database.HlsCache;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.database.insert.BookInsertDao;
import com.bravano.vvportal.loader.BroadcastHelper;
import com.bravano.vvportal.download.DownloadHelper;
import com.bravano.vvportal.download.store.DownloadStore;
import com.bravano.vvportal.loader.AccessChecker;
import com.bravano.vvportal.loader.BookDownloadManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookStateListener;
import com.bravano.vvportal.model.DownloadRequest;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.recyclerview.viewholder.BookItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.HeaderHolder;

import java.util.ArrayList;
import java.util.Iterator;

public class BookShelfAdapter extends BaseBookAdapter {
    /**
     * Receives background notices for series rows whose status or progress changed, as message
     * what 0 with the position as obj. When it is null, those notices are skipped.
     */
    private final Handler handler;
    /**
     * Remembered from the last header bind so that setCoverBitmap can reach it; until the header
     * has been bound, cover bitmaps are dropped.
     */
    private HeaderHolder headerHolder;
    private ArrayList<DownloadRequest> items;
    /**
     * Maps a series id to its adapter position and is written only in onBindViewHolder.
     * SparseIntArray.get returns 0 for an unknown id, and every caller rejects 0 because it is the
     * header's position.
     */
    private SparseIntArray positionByBookId;
    /**
     * Books shown by the header. detachBook returns this same live list, not a copy.
     */
    private ArrayList<BookItem> books;
    private HeaderHolder.Listener headerListener;

    public BookShelfAdapter(Context context, Handler handler, Handler updateHandler, BookItemHolder.Listener listener, HeaderHolder.Listener headerListener) {
        super(context, handler, listener);
        this.headerListener = headerListener;
        this.handler = updateHandler;
        positionByBookId = new SparseIntArray();
        items = new ArrayList<>();
        books = new ArrayList<>();
    }

    @Override
    public void clearItemFlag(int i) {
        // Takes an adapter position, so position 1 clears the flag of the first row.
        DownloadRequest request = getItem(i);

        if (request != null) {
            request.pending = false;
        }
    }

    public void onBookStateChanged(int bookId, int bookType, BookStateListener bookStateListener) {
        int position = findPosition(bookId, bookType);
        // Position 0 is the header and -1 means not found, so only a positive position names a
        // row.
        if (position > 0) {
            DownloadRequest dataItem = getItem(position);
            if (dataItem != null) {
                notifyItemChanged(position);
            }
        }
    }

    private int findPosition(int bookId, int bookType) {
        // Books are looked up through the base class and series through positionByBookId. Any
        // other type gives -1, which every caller treats as not found.
        if (BookSetUtils.isBookType(bookType)) {
            return findItemPosition(bookId);
        } else if (BookSetUtils.isSeriesType(bookType)) {
            return getPositionOf(bookId);
        }
        return -1;
    }

    public void setCoverBitmap(Bitmap bitmap, boolean enabled) {
        if (headerHolder != null) {
            headerHolder.setCoverBitmap(bitmap, enabled);
        }
    }

    public synchronized void setData(ArrayList<DownloadRequest> list, ArrayList<BookItem> bookItems) {
        // A null argument leaves that list as it was, so books and rows can be replaced
        // independently; notifyDataSetChanged runs in every case.
        if (bookItems != null) {
            books.clear();
            books.addAll(bookItems);
        }
        if (list != null) {
            if (!list.isEmpty()) {
                // The merge runs later on the executor, so it gets a snapshot of the old rows
                // taken before items is cleared below; passing items itself would hand it an
                // emptied list. An empty new list skips the merge entirely.
                ArrayList copyItems = new ArrayList(items);
                BaseApplication.instance.executor.execute(() -> {
                    try {
                        mergeItems(list, copyItems);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
            // Old positions are dropped before the new rows go in. Series positions come back only
            // as the new rows are bound in onBindViewHolder.
            clearPositions();
            items.clear();
            positionByBookId.clear();
            // items now holds the caller's entries, which are the same objects the background
            // merge syncs.
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    // Syncs old entries with their new counterparts; old entries without a counterpart are queued again.
    private void mergeItems(ArrayList<DownloadRequest> list, ArrayList<DownloadRequest> oldItems) {
        if (list != null && !list.isEmpty()) {
            ArrayList unmatched = new ArrayList(oldItems);
            // Each old row is matched to the first new row with the same type and book id. For
            // example, old [book 5, series 7] against new [book 5] syncs book 5 and leaves series
            // 7 unmatched, and then series 7 has its downloads stopped.
            for (int i = 0; i < oldItems.size(); i++) {
                DownloadRequest downloadRequest = oldItems.get(i);
                Iterator it = list.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    DownloadRequest dataItem = (DownloadRequest) it.next();
                    if (dataItem.type == downloadRequest.type && dataItem.book.id == downloadRequest.book.id) {
                        syncItemState(downloadRequest, dataItem);
                        // Removal uses DownloadRequest.equals. The break stops after the first
                        // match, so a duplicate in the new list is not synced twice.
                        unmatched.remove(downloadRequest);
                        break;
                    }
                }
            }
            Iterator unmatchedIterator = unmatched.iterator();
            while (unmatchedIterator.hasNext()) {
                DownloadRequest request = (DownloadRequest) unmatchedIterator.next();
                DownloadHelper.stopDownloads(request);
            }
        }
    }

    public synchronized ArrayList<BookItem> detachBook(int bookId, int bookType) {
        // Returns null when the id is not on the shelf; the data-set refresh runs either way.
        int findPosition = this.findPosition(bookId, bookType);
        ArrayList<BookItem> bookList = null;
        if (findPosition > 0) {
            DownloadRequest downloadRequest = this.getItem(findPosition);
            if (downloadRequest != null) {
                removeItem(downloadRequest);
                bookList = this.refreshBooks(downloadRequest);
            }
        }
        this.notifyDataSetChanged();
        return bookList;
    }

    private ArrayList<BookItem> refreshBooks(DownloadRequest dataItem) {
        // For any type other than 1, the book is cast to Series and its member book rows are
        // removed first. Only then is the item itself broadcast and removed through the DAO.
        if (dataItem.type != 1) {
            ArrayList<String> bookIds = ((Series) dataItem.book).bookIds;
            if (!bookIds.isEmpty()) {
                deleteBooks(bookIds);
            }
        }
        BroadcastHelper.notifyDataChanged();
        BookInsertDao.removeBook(dataItem);
        // Returns the shared books field after the removals, not a copy.
        return books;
    }

    public void markBookDownloaded(int i) {
        // The series recompute is only queued on the executor with state 3, while this book's own
        // row is updated right away, so the two can finish in either order.
        updateProgress(i, 3);
        int position = findItemPosition(i);
        if (position > 0) {
            DownloadRequest dataItem = getItem(position);
            if (dataItem != null && dataItem.book.id == i) {
                dataItem.book.downloadStatus = 3;
                notifyItemChanged(position);
            }
        }
    }

    public void updateProgressPercent(int bookId, int percent) {
        // A progress tick passes state 0 to the series recompute.
        updateProgress(bookId, 0);
        int position = findItemPosition(bookId);
        if (position > 0) {
            DownloadRequest dataItem = getItem(position);
            if (dataItem != null) {
                BookDetail book = dataItem.book;
                if (book.id == bookId && AccessChecker.isAccessible(dataItem)) {
                    book.downloadProgress = percent;
                    // A progress tick forces status 1, so a row in status 2 receiving 25 becomes
                    // status 1 at 25. A row that fails AccessChecker.isAccessible keeps its
                    // values.
                    if (book.downloadStatus != 1) {
                        book.downloadStatus = 1;
                    }
                    notifyItemChanged(position);
                }
            }
        }
    }

    public void markBookReady(int i) {
        updateProgress(i, 1);
        int position = findItemPosition(i);
        if (position > 0) {
            DownloadRequest dataItem = getItem(position);
            if (dataItem != null && dataItem.book.id == i) {
                BookDetail book = dataItem.book;
                // Progress 0 is raised to 3, and a nonzero progress such as 60 is kept. The row is
                // redrawn for any positive position, even when the id check fails.
                if (book.downloadProgress == 0) {
                    book.downloadProgress = 3;
                }
                dataItem.book.downloadStatus = 1;
            }
            notifyItemChanged(position);
        }
    }

    public void markBookPending(int i) {
        updateProgress(i, 2);
        int position = findItemPosition(i);
        if (position > 0) {
            DownloadRequest dataItem = getItem(position);
            if (dataItem != null && dataItem.book.id == i) {
                // Only the status changes, to 2; progress is left as it is.
                dataItem.book.downloadStatus = 2;
                notifyItemChanged(position);
            }
        }
    }

    // 下载出错（状态 5）：该行显示下载失败
    public void markBookFailed(int i) {
        updateProgress(i, 5);
        int position = findItemPosition(i);
        // A position of 0 or below yields no row, so the id check never reaches the header.
        DownloadRequest dataItem = position > 0 ? getItem(position) : null;
        if (dataItem != null && dataItem.book.id == i) {
            dataItem.book.downloadStatus = 5;
            notifyItemChanged(position);
        }
    }

    public void clearAll() {
        // headerHolder is kept, so setCoverBitmap still reaches the last bound header after
        // clearing.
        clearPositions();
        items.clear();
        books.clear();
        positionByBookId.clear();
        notifyDataSetChanged();
    }

    public void markBookError(int i) {
        updateProgress(i, 4);
        int position = findItemPosition(i);
        if (position > 0) {
            DownloadRequest dataItem = getItem(position);
            if (dataItem != null && dataItem.book.id == i) {
                BookDetail book = dataItem.book;
                // Same progress rule as markBookReady, but the row ends in status 4.
                if (book.downloadProgress == 0) {
                    book.downloadProgress = 3;
                }
                dataItem.book.downloadStatus = 4;
                notifyItemChanged(position);
            }
        }
    }

    private void removeItem(DownloadRequest request) {
        // Database cleanup is queued first but runs on the executor, so the row and its book leave
        // the in-memory lists before that cleanup finishes.
        deleteFromDatabase(request);
        items.remove(request);
        books.remove(request.book);
        // A book drops its base-class position and broadcasts a book change, and a series drops
        // its positionByBookId entry and broadcasts a series change. Any other type only leaves
        // the lists.
        if (BookSetUtils.isBookType(request.type)) {
            unbindPosition(request.book.id);
            BroadcastHelper.notifyBookChanged(request.book.id);
        } else if (BookSetUtils.isSeriesType(request.type)) {
            positionByBookId.delete(request.book.id);
            BroadcastHelper.notifySeriesChanged(request.book.id);
        }
    }

    private void deleteFromDatabase(DownloadRequest request) {
        BaseApplication.instance.executor.execute(() -> {
            DatabaseSession session = DbConnectionManager.getInstance().openDatabase();
            try {
                // The downloaded flag is read before downloads are stopped and the request is
                // released, and it is then passed to onRequestSaved.
                boolean saved = DownloadStore.getInstance().isDownloaded(request);
                DownloadHelper.stopDownloads(request);
                BookDownloadManager.getInstance().releaseRequest(request);
                BookDownloadManager.getInstance().releaseRequest(session, request);
                BookDownloadManager.getInstance().onRequestSaved(request, saved);
                HlsCache.clearAll();
                BroadcastHelper.notifyDataChanged();
            } finally {
                // Pairs with openDatabase above, even when a step throws.
                DbConnectionManager.getInstance().closeDatabase();
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra position for the header.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int i) {
        // View type 0 occurs only at position 0, and onCreateViewHolder relies on that to build
        // the header.
        return i == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof HeaderHolder) {
            HeaderHolder header = (HeaderHolder) viewHolder;
            header.bind(books);
            this.headerHolder = header;
        } else if (viewHolder instanceof BookItemHolder) {
            // The row index is the position minus 1 because of the header.
            DownloadRequest downloadRequest = items.get(i - 1);
            if (BookSetUtils.isBookType(downloadRequest.type)) {
                // Series positions are written only here, so a series row that has never been
                // bound is not found by findPosition.
                bindPosition(downloadRequest.book.id, i);
            } else if (BookSetUtils.isSeriesType(downloadRequest.type)) {
                positionByBookId.put(downloadRequest.book.id, i);
            }
            ((BookItemHolder) viewHolder).bind(downloadRequest, i, 2);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder;
        if (i == 0) {
            // The header gets this adapter and its own listener; rows get the shared base-class
            // resources.
            viewHolder = new HeaderHolder(this.inflater.inflate(R.layout.holder_book_shelf_header, viewGroup, false), this);
            ((HeaderHolder) viewHolder).setListener(headerListener);
        } else {
            BookItemHolder bookItemHolder = new BookItemHolder(this.inflater.inflate(R.layout.holder_book_shelf_book_item, viewGroup, false), this, this.uiHandler, this.coverSizes, this.coinName, actionDelegate, this.isGridLayout);
            bookItemHolder.setListener(this.listener);
            viewHolder = bookItemHolder;
        }
        return viewHolder;
    }

    private void deleteBooks(ArrayList<String> list) {
        ArrayList transformList = new ArrayList();
        // Member ids are strings, so each book id is compared as String.valueOf(id). Matches are
        // collected first and removed afterwards, because removeItem changes items, and removing
        // inside this for-each would break its iteration.
        for (DownloadRequest downloadRequest : items) {
            if (BookSetUtils.isBookType(downloadRequest.type) && list.contains(String.valueOf(downloadRequest.book.id))) {
                transformList.add(downloadRequest);
            }
        }
        // All matches leave the DAO in one call before the rows are removed one by one.
        BookInsertDao.removeBooks(transformList);
        Iterator it = transformList.iterator();
        while (it.hasNext()) {
            removeItem((DownloadRequest) it.next());
        }
    }

    // Position 0 is the header, so data items start at position 1.
    private DownloadRequest getItem(int i) {
        int index = i - 1;
        if (index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    public ArrayList<DownloadRequest> getBooks() {
        // Returns the live row list, so changes made by the caller affect the adapter.
        return items;
    }

    public void resetBookCount(int bookId) {
        // Looks up bookType 2 through findPosition and casts the row's book to Series. The DAO
        // unread count is cleared even when no row is found.
        int position = findPosition(bookId, 2);
        if (position > 0) {
            DownloadRequest downloadRequest = getItem(position);
            if (downloadRequest != null) {
                ((Series) downloadRequest.book).unreadCount = 0;
                notifyItemChanged(position);
            }
        }
        BookInsertDao.clearUnreadCount(bookId);
    }

    private void setDownloadPending(DownloadRequest request) {
        BookDetail bookDetail = request.book;
        // A row already in status 3 keeps its status and its downloads; any other status becomes 2
        // and its downloads are stopped.
        if (bookDetail.downloadStatus != 3) {
            bookDetail.downloadStatus = 2;
            DownloadHelper.stopDownloads(request);
        }
    }

    // Queues the new entry again when its pay type differs from the old entry's.
    private void syncItemState(DownloadRequest oldItem, DownloadRequest newItem) {
        int i = 3;
        // Non-book entries count as pay type 3. For example, an old book with purchaseType 1
        // replaced by a series gives 3 against 1, and the series goes pending only if it is not
        // locked. A change to pay type 2 goes pending only when a current user exists and has type
        // 2, and equal pay types change nothing.
        int bookPayType = BookSetUtils.isBookType(newItem.type) ? ((BookItem) newItem.book).purchaseType : 3;
        if (BookSetUtils.isBookType(oldItem.type)) {
            i = ((BookItem) oldItem.book).purchaseType;
        }
        if (bookPayType != i) {
            if (bookPayType == 3) {
                if (!newItem.book.isLocked()) {
                    setDownloadPending(newItem);
                    return;
                }
                return;
            }
            if (bookPayType == 2 && BaseApplication.instance.getCurrentUser() != null && BaseApplication.instance.getCurrentUser().type == 2) {
                setDownloadPending(newItem);
            }
        }
    }

    private int getPositionOf(int bookId) {
        // Returns 0 for ids never bound, which callers reject as the header's position.
        return positionByBookId.get(bookId);
    }

    // Recomputes state and progress of every course containing the book and posts changed positions.
    private void updateProgress(int bookId, int state) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                // Only locked series rows whose bookIds include the id, compared as a string, are
                // recomputed.
                for (int i = 0; i < items.size(); i++) {
                    DownloadRequest dataItem = items.get(i);
                    if (BookSetUtils.isSeriesType(dataItem.type) && dataItem.book.isLocked()) {
                        Series series = (Series) dataItem.book;
                        if (series.bookIds.contains(String.valueOf(bookId))) {
                            // A null result leaves the row untouched; otherwise index 0 becomes
                            // the status and index 1 the progress.
                            int[] sizes = SeriesStateUtils.updateSeriesState(series, bookId, state, dataItem.book.downloadStatus);
                            if (sizes != null) {
                                int oldState = dataItem.book.downloadStatus;
                                int oldProgress = dataItem.book.downloadProgress;
                                dataItem.book.downloadStatus = sizes[0];
                                dataItem.book.downloadProgress = sizes[1];
                                int position = getPositionOf(dataItem.book.id);
                                // A message is posted only for a bound row whose status or
                                // progress actually changed.
                                if (position > 0 && (oldState != sizes[0] || oldProgress != sizes[1]) && handler != null) {
                                    Message message = handler.obtainMessage(0, position);
                                    handler.sendMessage(message);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception is logged and ends the loop, so the remaining rows are not
                // recomputed in this call.
                ErrorLogger.log(e);
            }
        });
    }
}
