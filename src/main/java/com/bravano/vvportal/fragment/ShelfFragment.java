package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.adapter.BookShelfAdapter;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.download.DownloadHelper;
import com.bravano.vvportal.listener.BookListener;
import com.bravano.vvportal.loader.BookDownloadManager;
import com.bravano.vvportal.loader.BroadcastHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.DownloadRequest;
import com.bravano.vvportal.model.ProgressInfo;
import com.bravano.vvportal.recyclerview.viewholder.BookItemHolder;

import java.util.ArrayList;

/**
 * 我的书架：当前用户书架（book_shelf）上的图书与各自的下载状态；下载、暂停、删除，download_* 广播更新各行
 */
public class ShelfFragment extends ScreenFragment implements BookItemHolder.Listener {
    private BookShelfAdapter adapter;

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int bookId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
            switch (intent.getAction()) {
                case "download_wait":
                    adapter.markBookError(bookId);
                    break;
                case "download_start":
                    adapter.markBookReady(bookId);
                    break;
                case "download_update_progress":
                    adapter.updateProgressPercent(bookId, intent.getIntExtra("KEY_DOWNLOAD_PROGRESS", 0));
                    break;
                case "download_ok":
                    adapter.markBookDownloaded(bookId);
                    break;
                case "download_error":
                    adapter.markBookFailed(bookId);
                    break;
                default:
                    adapter.markBookPending(bookId);
                    break;
            }
        }
    };

    public static ShelfFragment newInstance() {
        return new ShelfFragment();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.my_shelf);
    }

    @Override
    protected void bindContent(View root) {
        // 封面经它回到界面线程；系列状态变化的消息带行位置
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            adapter.notifyItemChanged((Integer) msg.obj);
            return true;
        });
        adapter = new BookShelfAdapter(requireContext(), handler, handler, this, null);
        rvItems.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvItems.setAdapter(adapter);
        ArrayList<DownloadRequest> requests = new ArrayList<>();
        ArrayList<BookItem> books = new ArrayList<>();
        DbConnection db = BookDbManager.getInstance().openDatabase();
        DatabaseSession session = DbConnectionManager.getInstance().openDatabase();
        try {
            Cursor cursor = db.query("book_shelf", new String[]{"id"}, "member_id =? AND type = 1",
                    new String[]{String.valueOf(BaseApplication.instance.getCurrentUser().id)}, null, null, "rowid DESC");
            while (cursor.moveToNext()) {
                BookItem book = ContentDao.getInstance().loadBookWithStat(db, session, cursor.getInt(0));
                if (book != null) {
                    ProgressInfo progress = BookDownloadManager.getInstance().getProgress(session, book.id);
                    book.downloadProgress = progress.value;
                    book.downloadStatus = progress.status;
                    books.add(book);
                    requests.add(new DownloadRequest(1, -1L, -1, book, false));
                }
            }
            db.closeCursor(cursor);
        } finally {
            BookDbManager.getInstance().closeDatabase();
            DbConnectionManager.getInstance().closeDatabase();
        }
        adapter.setData(requests, books);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"download_wait", "download_start", "download_update_progress", "download_ok", "download_stop", "download_error"}) {
            filter.addAction(action);
        }
        BroadcastHelper.registerReceiver(downloadReceiver, filter);
    }

    @Override
    public void onBookClick(DownloadRequest request, int position) {
        ((BookListener) requireActivity()).onBookClick((BookItem) request.book);
    }

    // 下载中、等待中的暂停，其余的开始下载
    @Override
    public void onDownloadClick(DownloadRequest request, int position) {
        if (request.book.downloadStatus == 1 || request.book.downloadStatus == 4) {
            DownloadHelper.stopDownload(request.book.id);
        } else {
            DownloadHelper.startDownload(request);
        }
    }

    @Override
    public void onDeleteClick(DownloadRequest request, int position) {
        adapter.detachBook(request.book.id, request.type);
    }

    @Override
    public void onDestroyView() {
        BroadcastHelper.unregisterReceiver(downloadReceiver);
        super.onDestroyView();
    }
}
