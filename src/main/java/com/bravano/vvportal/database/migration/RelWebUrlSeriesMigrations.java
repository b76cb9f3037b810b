/*
 * Creates rel_web_url_series either with its two extra columns (createWithExtras) or without them
 * (createBasic). addColumns brings a basic table up to the extended column set. Both creators
 * build the same four-column index. addColumns fails on a table made by createWithExtras because
 * the columns already exist.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class RelWebUrlSeriesMigrations {

    public static void createWithExtras(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE rel_web_url_series(" +
                "web_url_id INTEGER DEFAULT 0," +
                "series_id INTEGER DEFAULT 0," +
                "web_order INTEGER DEFAULT 0," +
                "service_type INTEGER DEFAULT 0," +
                "service_id INTEGER DEFAULT 0," +
                "series_secondary_status INTEGER DEFAULT 0," +
                "app_id INTEGER  DEFAULT 1536815751)");
        // The index covers web_url_id, then series_id, service_id and service_type. Lookups that
        // filter on web_url_id first can use it.
        db.execSQL("CREATE INDEX tbl_rel_web_url_series_id_ty_or_st_si ON rel_web_url_series(" +
                "web_url_id," +
                "series_id," +
                "service_id," +
                "service_type)");
    }

    public static void createBasic(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE rel_web_url_series(" +
                "web_url_id INTEGER DEFAULT 0," +
                "series_id INTEGER DEFAULT 0," +
                "web_order INTEGER DEFAULT 0," +
                "service_type INTEGER DEFAULT 0," +
                "service_id INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_rel_web_url_series_id_ty_or_st_si ON rel_web_url_series(" +
                "web_url_id," +
                "series_id," +
                "service_id," +
                "service_type)");
    }

    public static void addColumns(SQLiteDatabase db) {
        // SQLite gives existing rows the fixed literal app_id default and a secondary status of 0.
        db.execSQL("ALTER TABLE rel_web_url_series ADD app_id INTEGER  DEFAULT 1536815751");
        db.execSQL("ALTER TABLE rel_web_url_series ADD series_secondary_status INTEGER DEFAULT 0");
    }

}
