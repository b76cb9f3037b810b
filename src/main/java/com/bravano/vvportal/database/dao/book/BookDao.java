package com.bravano.vvportal.database.dao.book;

import android.database.Cursor;

import com.bravano.vvportal.database.dao.media.MediaSync;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.multimedia.player.DownloadQueue;
import com.bravano.vvportal.multimedia.player.MediaItem;

import java.util.List;

/**
 * 媒体库里的课程：下载记录、课时与课时表
 */
public class BookDao {
    private static final BookDao instance = new BookDao();

    public static BookDao getInstance() {
        return instance;
    }

    // 上次保存的课程内容的更新时间（没有记录时为 0）
    public long getStoredUpdateTime(DatabaseSession session, int bookId) {
        Cursor cursor = session.query("book_download", new String[]{"update_time"}, "book_id =?",
                new String[]{String.valueOf(bookId)}, null, null, null);
        long time = cursor.moveToNext() ? cursor.getLong(0) : 0;
        session.closeCursor(cursor);
        return time;
    }

    /**
     * 读出课程：下载记录与课时（downloadedOnly 时只要已下载的），withLayouts 时带课时表
     */
    public DownloadQueue queryMediaBook(DatabaseSession session, int bookId, int bookType, boolean withLayouts, boolean downloadedOnly) {
        Cursor cursor = session.query("book_download", new String[]{"book_name", "book_cover", "update_time", "status", "progress"},
                "book_id =?", new String[]{String.valueOf(bookId)}, null, null, null);
        DownloadQueue queue = null;
        if (cursor.moveToNext()) {
            List<MediaItem> lessons = MediaSync.getMediaItems(session, bookId, bookType, downloadedOnly);
            queue = new DownloadQueue(bookId, bookType, cursor.getString(0), "", cursor.getString(1), "", cursor.getLong(2), lessons.size() - 1,
                    lessons.size(), 0L, lessons, withLayouts ? BookSync.getInstance().loadLayoutInfos(session, bookId) : null, cursor.getInt(3), cursor.getInt(4), null, null);
        }
        session.closeCursor(cursor);
        return queue;
    }
}
