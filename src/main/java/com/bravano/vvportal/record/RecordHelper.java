package com.bravano.vvportal.record;

import android.database.Cursor;
import android.widget.TextView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.GradeBookItem;
import com.bravano.vvportal.model.GradeInfo;
import com.bravano.vvportal.multimedia.player.MediaItem;

import java.util.List;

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

    /**
     * 班级课程的学习进度（0 至 1）：整本书的阅读记录；记录按书区分，不分出版社
     */
    public static double getProgress(int bookId, int companyId) {
        ReadRecord record = getRecord(bookId, -1);
        return record == null ? 0 : record.progress / 100.0;
    }

    public static void setProgressText(double progress, TextView textView) {
        textView.setText(BaseApplication.instance.getString(R.string.record_progress, Math.round(progress * 100)));
    }

    // 1：班级课程里有本机的阅读记录，列表要显示进度
    public static int checkRecordState(List<GradeInfo> grades) {
        for (GradeInfo grade : grades) {
            for (GradeBookItem course : grade.books) {
                if (getLastReadTime(course.bookId) > 0) return 1;
            }
        }
        return 0;
    }

    public static void updateRecords(List<GradeInfo> grades) {
        for (GradeInfo grade : grades) {
            for (GradeBookItem course : grade.books) {
                course.progress = getProgress(course.bookId, course.companyId);
            }
        }
    }
}
