package com.bravano.vvportal.download.store;

import com.bravano.vvportal.database.dao.book.BookSync;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.model.DownloadRequest;
import com.bravano.vvportal.model.Series;

import java.util.ArrayList;

/**
 * 书架上一项在本机存下的内容
 */
public class DownloadStore {
    private static final DownloadStore instance = new DownloadStore();

    public static DownloadStore getInstance() {
        return instance;
    }

    // 这一项（系列为其中任一本书）是否已下载到本机
    public boolean isDownloaded(DownloadRequest request) {
        DatabaseSession session = DbConnectionManager.getInstance().openDatabase();
        try {
            for (int bookId : getBookIds(request)) {
                if (BookSync.getInstance().isBookDownloaded(session, bookId)) {
                    return true;
                }
            }
            return false;
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    // 图书为它自己，系列为其中各本书
    public static ArrayList<Integer> getBookIds(DownloadRequest request) {
        ArrayList<Integer> ids = new ArrayList<>();
        if (request.book instanceof Series) {
            for (String id : ((Series) request.book).bookIds) {
                ids.add(Integer.parseInt(id));
            }
        } else {
            ids.add(request.book.id);
        }
        return ids;
    }
}
