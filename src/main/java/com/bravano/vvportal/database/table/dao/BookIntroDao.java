package com.bravano.vvportal.database.table.dao;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.EntityTable;

/**
 * 图书详情的第二段简介
 */
public class BookIntroDao {
    private static final BookIntroDao instance = new BookIntroDao();

    public static BookIntroDao getInstance() {
        return instance;
    }

    static class BookIntro {
        int bookId;
        String identifier;
        String intro;

        BookIntro(int bookId, String identifier, String intro) {
            this.bookId = bookId;
            this.identifier = identifier;
            this.intro = intro;
        }
    }

    public void saveIntro(DbConnection db, int bookId, String identifier, String intro) {
        new EntityTable<>(db, BookIntro.class, "bookId").insert(new BookIntro(bookId, identifier, intro));
    }
}
