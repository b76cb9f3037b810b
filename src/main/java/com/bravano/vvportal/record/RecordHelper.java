package com.bravano.vvportal.record;

import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.player.MediaItem;

/**
 * 当前用户的阅读记录（书籍库 read_record）
 */
public class RecordHelper {

    private static String userId() {
        return String.valueOf(BaseApplication.instance.getCurrentUser() == null ? -1 : BaseApplication.instance.getCurrentUser().id);
    }

    public static ReadRecord getRecord(int bookId, int lessonId) {
        ReadRecord record = null;
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            Cursor cursor = db.query("read_record", new String[]{"page", "progress", "read_time"}, "user_id =? AND book_id =? AND lesson_id =?",
                    new String[]{userId(), String.valueOf(bookId), String.valueOf(lessonId)}, null, null, null);
            if (cursor.moveToNext()) {
                record = new ReadRecord(bookId, lessonId, cursor.getInt(0), cursor.getInt(1), cursor.getLong(2));
            }
            db.closeCursor(cursor);
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
        return record;
    }

    public static int getProgressFromRecord(int bookType, ReadRecord record) {
        return record == null ? 0 : record.progress;
    }

    /**
     * 按课计的进度：读过的课占全部课的百分比
     */
    public static int getProgress(BookItem book) {
        if (book.mediaList == null || book.mediaList.isEmpty()) return 0;
        int read = 0;
        for (MediaItem item : book.mediaList) {
            if (getRecord(book.id, item.itemId) != null) read++;
        }
        return read * 100 / book.mediaList.size();
    }

    public static long getLastReadTime(int bookId) {
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT MAX(read_time) FROM read_record WHERE user_id =? AND book_id =?",
                    new String[]{userId(), String.valueOf(bookId)});
            long time = cursor.moveToNext() ? cursor.getLong(0) : 0;
            db.closeCursor(cursor);
            return time;
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
    }
}
