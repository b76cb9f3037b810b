package com.bravano.vvportal.database.dao.book;

import android.content.ContentValues;

import java.util.ArrayList;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.EntityTable;
import com.bravano.vvportal.multimedia.player.DownloadQueue;
import com.bravano.vvportal.multimedia.player.MediaLayoutInfo;
import com.bravano.vvportal.model.BookItem;

/**
 * 媒体库里图书的下载记录（book_download）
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
}
