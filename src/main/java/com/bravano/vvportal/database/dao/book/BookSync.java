package com.bravano.vvportal.database.dao.book;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.dao.media.MediaSync;
import com.bravano.vvportal.database.helper.connection.EntityTable;
import com.bravano.vvportal.multimedia.player.DownloadQueue;
import com.bravano.vvportal.multimedia.player.MediaLayoutInfo;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.player.MediaItem;

/**
 * 媒体库里图书的下载记录（book_download）、媒体与课时的下载状态（media_item、lesson_download）与媒体文件名
 */
public class BookSync {
    private static final BookSync instance = new BookSync();

    public static BookSync getInstance() {
        return instance;
    }

    /**
     * 图书在服务器上更新后，刷新下载记录里的书名、封面与更新时间
     */
    public void updateBook(DatabaseSession session, BookItem book) {
        ContentValues values = new ContentValues();
        values.put("book_name", book.name);
        values.put("book_cover", book.cover);
        values.put("update_time", book.updateTime);
        session.update("book_download", values, "book_id =?", new String[]{String.valueOf(book.id)});
    }

    /**
     * 图书的一个媒体资源在服务器上的文件名，没有时为 null
     */
    public String queryMediaFileName(DatabaseSession session, int bookId, int mediaId) {
        for (MediaItem item : MediaSync.getMediaItems(session, bookId, 0, false)) {
            if (item.itemId == mediaId) return item.mediaName;
        }
        return null;
    }

    private EntityTable<MediaLayoutInfo> layouts(DatabaseSession session) {
        return new EntityTable<>(session, MediaLayoutInfo.class, "bookId", "position");
    }

    // 课程内容更新：删掉旧的课时与课时表
    public void deleteResources(DatabaseSession session, int bookId) {
        session.delete("media_item", "book_id =?", new String[]{String.valueOf(bookId)});
        layouts(session).delete("bookId =?", bookId);
    }

    public void insertLayoutInfos(DatabaseSession session, ArrayList<MediaLayoutInfo> list) {
        layouts(session).insertAll(list);
    }

    public ArrayList<MediaLayoutInfo> loadLayoutInfos(DatabaseSession session, int bookId) {
        return new ArrayList<>(layouts(session).query("bookId =? ORDER BY position", bookId));
    }

    // 课程的下载记录（没有时新建）
    public void insertDownloadQueue(DatabaseSession session, DownloadQueue queue) {
        ContentValues values = new ContentValues();
        values.put("book_name", queue.name);
        values.put("book_cover", queue.cover);
        values.put("update_time", queue.updateTime);
        String[] args = {String.valueOf(queue.id)};
        if (session.update("book_download", values, "book_id =?", args) == 0) {
            values.put("book_id", queue.id);
            values.put("user_id", BaseApplication.instance.getCurrentUser() == null ? -1 : BaseApplication.instance.getCurrentUser().id);
            session.insert("book_download", "book_id", values);
        }
    }
    // 下载状态：1 下载中、2 已停止、3 已下载、4 等待、5 出错
    public void updateBookStatus(DatabaseSession session, int bookId, int userId, int status) {
        putBook(session, bookId, userId, "status", status);
    }

    public void updateBookProgress(DatabaseSession session, int bookId, int userId, int progress) {
        putBook(session, bookId, userId, "progress", progress);
    }

    public void clearBookProgress(DatabaseSession session, int bookId, int userId) {
        putBook(session, bookId, userId, "progress", 0);
    }

    // 没有记录时新建一条
    private void putBook(DatabaseSession session, int bookId, int userId, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        String[] args = {String.valueOf(bookId), String.valueOf(userId)};
        if (session.update("book_download", values, "book_id =? AND user_id =?", args) == 0) {
            values.put("book_id", bookId);
            values.put("user_id", userId);
            session.insert("book_download", "book_id", values);
        }
    }

    // 没有记录为 0
    public int getBookStatus(DatabaseSession session, int bookId, int userId) {
        Cursor cursor = session.query("book_download", new String[]{"status"}, "book_id =? AND user_id =?",
                new String[]{String.valueOf(bookId), String.valueOf(userId)}, null, null, null);
        int status = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        session.closeCursor(cursor);
        return status;
    }

    public boolean isBookDownloaded(DatabaseSession session, int bookId) {
        Cursor cursor = session.query("book_download", new String[]{"book_id"}, "book_id =? AND status = 3",
                new String[]{String.valueOf(bookId)}, null, null, null);
        boolean downloaded = cursor.moveToFirst();
        session.closeCursor(cursor);
        return downloaded;
    }

    // 删除下载记录，媒体回到未下载
    public void deleteBook(DatabaseSession session, int bookId) {
        String[] args = {String.valueOf(bookId)};
        session.delete("book_download", "book_id =?", args);
        ContentValues values = new ContentValues();
        values.put("download_status", 0);
        session.update("media_item", values, "book_id =?", args);
    }

    public void markBook(DatabaseSession session, int bookId) {
        setMarked(session, bookId, 1);
    }

    public void unmarkBook(DatabaseSession session, int bookId) {
        setMarked(session, bookId, 0);
    }

    private void setMarked(DatabaseSession session, int bookId, int marked) {
        ContentValues values = new ContentValues();
        values.put("marked", marked);
        session.update("book_download", values, "book_id =?", new String[]{String.valueOf(bookId)});
    }

    public void updateMediaStatus(DatabaseSession session, int status, int bookId, int mediaId) {
        ContentValues values = new ContentValues();
        values.put("download_status", status);
        session.update("media_item", values, "book_id =? AND item_id =?", new String[]{String.valueOf(bookId), String.valueOf(mediaId)});
    }

    public void updateLessonStatus(DatabaseSession session, int status, int courseId, int lessonNo) {
        putLesson(session, courseId, lessonNo, "status", status);
    }

    public void updateLessonProgress(DatabaseSession session, int courseId, int lessonNo, int progress) {
        putLesson(session, courseId, lessonNo, "progress", progress);
    }

    private void putLesson(DatabaseSession session, int courseId, int lessonNo, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        String[] args = {String.valueOf(courseId), String.valueOf(lessonNo)};
        if (session.update("lesson_download", values, "course_id =? AND lesson_no =?", args) == 0) {
            values.put("course_id", courseId);
            values.put("lesson_no", lessonNo);
            session.insert("lesson_download", "course_id", values);
        }
    }

    // 课程里状态为 fromStatus 的课时改为 status
    public void updateCourseLessonStatus(DatabaseSession session, int status, int courseId, int fromStatus) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        session.update("lesson_download", values, "course_id =? AND status =?", new String[]{String.valueOf(courseId), String.valueOf(fromStatus)});
    }

    // 课程内容更新后，课时的下载记录作废
    public void resetCourse(DatabaseSession session, int courseId) {
        session.delete("lesson_download", "course_id =?", new String[]{String.valueOf(courseId)});
    }
}
