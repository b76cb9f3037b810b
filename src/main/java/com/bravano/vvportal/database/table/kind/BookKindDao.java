package com.bravano.vvportal.database.table.kind;

import com.bravano.vvportal.database.entity.BookKind;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.EntityTable;

/**
 * 图书的自定义类别（媒体库）
 */
public class BookKindDao {
    private static final BookKindDao instance = new BookKindDao();

    public static BookKindDao getInstance() {
        return instance;
    }

    public void save(DatabaseSession session, BookKind kind) {
        new EntityTable<>(session, BookKind.class, "bookId").insert(kind);
    }
}
