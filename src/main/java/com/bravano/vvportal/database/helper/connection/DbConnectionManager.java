package com.bravano.vvportal.database.helper.connection;

import android.database.sqlite.SQLiteDatabase;

/**
 * 媒体库：图书的媒体资源、下载记录与书签
 */
public class DbConnectionManager extends CountedOpenHelper<DatabaseSession> {
    private static final int VERSION = 1;

    private static DbConnectionManager instance;

    private DbConnectionManager() {
        super("media.db", VERSION);
    }

    public static synchronized DbConnectionManager getInstance() {
        if (instance == null || instance.isStale()) {
            instance = new DbConnectionManager();
        }
        return instance;
    }

    @Override
    DatabaseSession wrap(SQLiteDatabase db) {
        return new DatabaseSession(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE media_item(" +
                "book_id INTEGER DEFAULT 0," +
                "item_id INTEGER DEFAULT 0," +
                "sort_order INTEGER DEFAULT 0," +
                "download_status INTEGER DEFAULT 0," +
                "item_json TEXT DEFAULT '')");
        db.execSQL("CREATE INDEX tbl_media_item_bi_ii ON media_item(book_id,item_id)");

        db.execSQL("CREATE TABLE book_download(" +
                "book_id INTEGER DEFAULT 0," +
                "user_id INTEGER DEFAULT 0," +
                "book_name TEXT DEFAULT ''," +
                "book_cover TEXT DEFAULT ''," +
                "update_time INTEGER DEFAULT 0," +
                "status INTEGER DEFAULT 0," +
                "progress INTEGER DEFAULT 0," +
                "marked INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_book_download_bi_ui ON book_download(book_id,user_id)");

        db.execSQL("CREATE TABLE bookmark(" +
                "book_id INTEGER DEFAULT 0," +
                "user_id INTEGER DEFAULT 0," +
                "page INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_bookmark_bi_ui ON bookmark(book_id,user_id)");

        db.execSQL("CREATE TABLE lesson_download(" +
                "course_id INTEGER DEFAULT 0," +
                "lesson_no INTEGER DEFAULT 0," +
                "status INTEGER DEFAULT 0," +
                "progress INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_lesson_download_ci_ln ON lesson_download(course_id,lesson_no)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
