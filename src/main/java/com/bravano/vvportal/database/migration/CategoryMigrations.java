/*
 * Creates the category_new table either in full (createTable) or in an older eight-column shape
 * (createLegacyTable). addCompanyColumns and addCoverColumns add the missing columns to the older
 * shape. Together they match createTable's column set, though their order and defaults differ.
 * Each add method expects its columns to be absent, so it fails on a table that already has them.
 * Both creators build the same three-column index.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class CategoryMigrations {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category_new(" +
                "category_id INTEGER DEFAULT 0," +
                "category_company_id INTEGER DEFAULT 0," +
                "category_company_identifier TEXT DEFAULT ''," +
                "category_app_id INTEGER DEFAULT 0," +
                "category_app_identifier TEXT DEFAULT ''," +
                "category_channel_id INTEGER DEFAULT 0," +
                "category_name TEXT DEFAULT ''," +
                "category_book_count INTEGER DEFAULT 0," +
                "category_open_book_count INTEGER DEFAULT 0," +
                "category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT ''," +
                "category_cover_pad TEXT DEFAULT ''," +
                "category_cover_phone TEXT DEFAULT '')");

        // The index leads with category_id, followed by channel and order, matching lookups by id
        // or by id and channel.
        db.execSQL("CREATE INDEX tbl_category_new_id_ci_or ON category_new(" +
                "category_id," +
                "category_channel_id," +
                "category_order)");
    }

    public static void addCompanyColumns(SQLiteDatabase db, int companyId, String companyIdentifier, String appIdentifier) {
        // Existing rows receive companyId and the given identifiers as their values for these new
        // columns, because SQLite fills added columns with the DEFAULT.
        db.execSQL("ALTER TABLE category_new ADD category_company_id INTEGER  DEFAULT " + companyId);
        db.execSQL("ALTER TABLE category_new ADD category_company_identifier TEXT  DEFAULT '" + companyIdentifier + "'");
        // The app id default is a fixed literal, not taken from the arguments.
        db.execSQL("ALTER TABLE category_new ADD category_app_id INTEGER  DEFAULT 1536815751");
        db.execSQL("ALTER TABLE category_new ADD category_app_identifier TEXT  DEFAULT '" + appIdentifier + "'");
    }

    /**
     * This legacy shape lacks the company and app columns and both device cover columns.
     * addCompanyColumns and addCoverColumns add them.
     */
    public static void createLegacyTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category_new(" +
                "category_id INTEGER DEFAULT 0," +
                "category_channel_id INTEGER DEFAULT 0," +
                "category_name TEXT DEFAULT ''," +
                "category_book_count INTEGER DEFAULT 0," +
                "category_open_book_count INTEGER DEFAULT 0," +
                "category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT '')");

        db.execSQL("CREATE INDEX tbl_category_new_id_ci_or ON category_new(" +
                "category_id," +
                "category_channel_id," +
                "category_order)");
    }

    /**
     * The two cover columns default to an empty string, so older rows read '' rather than NULL.
     */
    public static void addCoverColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE category_new ADD category_cover_pad TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE category_new ADD category_cover_phone TEXT DEFAULT ''");
    }
}
