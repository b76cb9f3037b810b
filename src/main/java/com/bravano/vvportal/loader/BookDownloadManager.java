package com.bravano.vvportal.loader;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.bookset.CacheFiles;
import com.bravano.vvportal.database.dao.book.BookSync;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.download.event.DownloadStatusEvent;
import com.bravano.vvportal.download.store.DownloadStore;
import com.bravano.vvportal.model.DownloadRequest;
import com.bravano.vvportal.model.BookStat;
import com.bravano.vvportal.model.ProgressInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 图书下载的统计与书签（媒体库 bookmark 表，按书和用户）
 */
public class BookDownloadManager {
    private static final BookDownloadManager instance = new BookDownloadManager();

    public static BookDownloadManager getInstance() {
        return instance;
    }

    /**
     * 图书的媒体资源：已下载数（状态 3）与总数
     */
    public BookStat getBookStat(DatabaseSession session, int bookId) {
        Cursor cursor = session.rawQuery("SELECT SUM(download_status = 3), COUNT(*) FROM media_item WHERE book_id =?",
                new String[]{String.valueOf(bookId)});
        cursor.moveToNext();
        BookStat stat = new BookStat(cursor.getInt(0), cursor.getInt(1));
        session.closeCursor(cursor);
        return stat;
    }

    public void addBookmark(int page, int bookId, int userId) {
        DatabaseSession session = DbConnectionManager.getInstance().openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("book_id", bookId);
            values.put("user_id", userId);
            values.put("page", page);
            session.insert("bookmark", null, values);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    public void removeBookmark(int page, int bookId, int userId) {
        DatabaseSession session = DbConnectionManager.getInstance().openDatabase();
        try {
            session.delete("bookmark", "book_id =? AND user_id =? AND page =?", new String[]{String.valueOf(bookId), String.valueOf(userId), String.valueOf(page)});
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    public ArrayList<Integer> getBookmarks(DatabaseSession session, int bookId, int userId) {
        ArrayList<Integer> pages = new ArrayList<>();
        Cursor cursor = session.query("bookmark", new String[]{"page"}, "book_id =? AND user_id =?", new String[]{String.valueOf(bookId), String.valueOf(userId)}, null, null, "page");
        while (cursor.moveToNext()) pages.add(cursor.getInt(0));
        session.closeCursor(cursor);
        return pages;
    }

    /**
     * 整本下载的进度与状态（没有下载记录时为 0）
     */
    public ProgressInfo getProgress(DatabaseSession session, int bookId) {
        Cursor cursor = session.query("book_download", new String[]{"progress", "status"}, "book_id =?",
                new String[]{String.valueOf(bookId)}, null, null, null);
        ProgressInfo info = cursor.moveToNext() ? new ProgressInfo(cursor.getInt(0), cursor.getInt(1)) : new ProgressInfo(0, 0);
        session.closeCursor(cursor);
        return info;
    }

    // 书架上移走的一项：删掉下载到本机的文件
    public void releaseRequest(DownloadRequest request) {
        for (int bookId : DownloadStore.getBookIds(request)) {
            CacheFiles.deleteBookDir(bookId);
        }
    }

    // 删掉它的下载记录
    public void releaseRequest(DatabaseSession session, DownloadRequest request) {
        for (int bookId : DownloadStore.getBookIds(request)) {
            BookSync.getInstance().deleteBook(session, bookId);
        }
    }

    // 删掉的是已下载的内容：各本书的下载状态回到未下载
    public void onRequestSaved(DownloadRequest request, boolean saved) {
        if (saved) {
            for (int bookId : DownloadStore.getBookIds(request)) {
                EventBus.getDefault().post(new DownloadStatusEvent(2, bookId, 0));
            }
        }
    }
}
