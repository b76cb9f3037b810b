package com.bravano.vvportal.database.dao.book;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DbConnection;

/**
 * 书架（服务器确认清空后清掉当前用户的）
 */
public class BookCleanupDao {
    private static final BookCleanupDao instance = new BookCleanupDao();

    public static BookCleanupDao getInstance() {
        return instance;
    }

    public void clearAll(DbConnection db) {
        db.delete("book_shelf", "member_id =?", new String[]{String.valueOf(BaseApplication.instance.getCurrentUser() == null ? -1 : BaseApplication.instance.getCurrentUser().id)});
    }
}
