/*
 * Defines the `channel` table schema for both plain Android SQLite and SQLCipher databases.
 * `createTable` builds the complete current table and its index from shared SQL strings. Each
 * `add*` method runs ALTER TABLE steps that bring an older table up to that schema. These steps
 * only suit tables that lack the columns, because SQLite rejects adding a column name that already
 * exists. A table made by `createTable` already holds every column those methods add.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class ChannelMigrations {

    /**
     * 创建频道表
     */
    public static void createTable(SQLiteDatabase db) {
        // The table must exist before the index that refers to it, so the two statements keep this
        // order.
        db.execSQL(channelTableSql());

        db.execSQL(locationIndexSql());
    }

    /**
     * Same statements as the overload above, but for a SQLCipher database, whose type is unrelated
     * to the Android one.
     */
    public static void createTable(net.sqlcipher.database.SQLiteDatabase db) {
        db.execSQL(channelTableSql());

        db.execSQL(locationIndexSql());
    }

    /**
     * Every column has a default, so an insert that names only some columns fills the rest with 0
     * or ''. The table declares no primary key or unique constraint.
     */
    private static String channelTableSql() {
        return "CREATE TABLE channel(" +
                "channel_id INTEGER DEFAULT 0," +
                "channel_company INTEGER DEFAULT 0," +

                "channel_app_id INTEGER DEFAULT 0," +
                "channel_app_identifier TEXT DEFAULT ''," +
                "channel_company_identifier TEXT DEFAULT ''," +

                "channel_name TEXT DEFAULT ''," +
                "channel_show_type INTEGER DEFAULT 0," +
                "channel_show_in_client INTEGER DEFAULT 0," +

                "channel_type INTEGER DEFAULT 0," +
                "channel_order INTEGER DEFAULT 0," +
                "channel_series_id TEXT DEFAULT ''," +

                "channel_location INTEGER DEFAULT 0," +
                "channel_identifier TEXT DEFAULT ''," +
                "channel_page_line_count INTEGER DEFAULT 0," +

                "channel_second_name TEXT DEFAULT ''," +
                "channel_inside_split INTEGER DEFAULT 0," +
                "channel_top_split_phone INTEGER DEFAULT 0," +

                "channel_top_split_pad INTEGER DEFAULT 0," +
                "channel_top_split_pad_land INTEGER DEFAULT 0," +
                "channel_inside_split_phone INTEGER DEFAULT 0," +

                "channel_inside_split_pad INTEGER DEFAULT 0," +
                "channel_inside_split_pad_land INTEGER DEFAULT 0," +
                "view_count INTEGER DEFAULT 0," +

                "view_count_status INTEGER DEFAULT 0," +
                "channel_show_style INTEGER DEFAULT 0," +

                "in_page INTEGER DEFAULT 0," +
                "top_split INTEGER DEFAULT 0," +
                "model_pc INTEGER DEFAULT 0," +

                "model_phone INTEGER DEFAULT 0," +
                "color_phone INTEGER DEFAULT 0," +
                "picture_position INTEGER DEFAULT 0," +

                "logo_phone TEXT DEFAULT ''," +
                "channel_org_id INTEGER DEFAULT 0," +
                "channel_bg_img TEXT DEFAULT ''," +
                "channel_logo TEXT DEFAULT '')";
    }

    /**
     * With this column order, SQLite can use the index for lookups on `channel_location` alone or
     * on location plus `channel_order`. Within one location it can also return rows already sorted
     * by order and then by id.
     */
    private static String locationIndexSql() {
        return "CREATE INDEX tbl_channel_l_o_ci ON channel(" +
                "channel_location," +
                "channel_order," +
                "channel_id)";
    }

    /**
     * 添加公司相关
     */
    public static void addCompanyColumns(SQLiteDatabase db, String appIdentifier, String companyIdentifier, int companyId) {
        // SQLite fills existing rows with a new column's default. For example, with `companyId`
        // 12, every channel already stored reads `channel_company` 12 after this step. Later
        // inserts that omit the column also get 12.
        db.execSQL("ALTER TABLE channel ADD channel_company INTEGER  DEFAULT " + companyId);
        db.execSQL("ALTER TABLE channel ADD channel_company_identifier TEXT  DEFAULT '" + companyIdentifier + "'");
        // Unlike the other three columns, this default is a fixed literal and not a parameter.
        db.execSQL("ALTER TABLE channel ADD channel_app_id INTEGER  DEFAULT 1536815751");
        db.execSQL("ALTER TABLE channel ADD channel_app_identifier TEXT  DEFAULT '" + appIdentifier + "'");
    }

    /**
     * 添加分页线数列
     */
    public static void addPageLineCount(SQLiteDatabase db) {
        // Existing rows get 0 for the new column.
        db.execSQL("ALTER TABLE channel ADD channel_page_line_count INTEGER DEFAULT 0");
    }

    /**
     * 添加机构相关
     */
    public static void addOrgColumnsCipher(net.sqlcipher.database.SQLiteDatabase db) {
        // Adds the same three columns as `addOrgColumns`, but on a SQLCipher connection.
        db.execSQL("ALTER TABLE channel ADD channel_org_id INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_bg_img TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE channel ADD channel_logo TEXT DEFAULT ''");
    }

    /**
     * 添加频道显示相关
     */
    public static void addDisplayColumns(SQLiteDatabase db) {
        // Each statement commits separately unless the caller wraps the call in a transaction. If
        // a later statement fails, for example because the column already exists, the columns
        // added before it remain.
        db.execSQL("ALTER TABLE channel ADD in_page INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD top_split INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD model_pc INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD model_phone INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD color_phone INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD logo_phone TEXT DEFAULT ''");
    }

    /**
     * 添加图书展示在频道图片位置
     */
    public static void addPicturePosition(SQLiteDatabase db) {
        // Existing rows get 0 for this column.
        db.execSQL("ALTER TABLE channel ADD picture_position INTEGER DEFAULT 0");
    }

    /**
     * 添加机构相关
     */
    public static void addOrgColumns(SQLiteDatabase db) {
        // Run this only on a plain SQLite table that lacks all three columns, or it fails at the
        // first duplicate.
        db.execSQL("ALTER TABLE channel ADD channel_org_id INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_bg_img TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE channel ADD channel_logo TEXT DEFAULT ''");
    }

    /**
     * 添加分隔条相关
     */
    public static void addSplitColumns(SQLiteDatabase db) {
        // Adds the second name and the top and inside split flags, each defaulting to '' or 0.
        db.execSQL("ALTER TABLE channel ADD channel_second_name TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE channel ADD channel_inside_split INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_top_split_phone INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_top_split_pad INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_top_split_pad_land INTEGER DEFAULT 0");
    }

    /**
     * 添加内部分隔条、浏览数及显示样式相关
     */
    public static void addViewColumns(SQLiteDatabase db) {
        // The phone, pad and pad-landscape inside split columns go first. The view count pair and
        // the show style follow.
        db.execSQL("ALTER TABLE channel ADD channel_inside_split_phone INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_inside_split_pad INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_inside_split_pad_land INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE channel ADD view_count INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD view_count_status INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE channel ADD channel_show_style INTEGER DEFAULT 0");
    }
}
