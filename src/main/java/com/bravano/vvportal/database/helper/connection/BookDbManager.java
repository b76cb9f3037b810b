package com.bravano.vvportal.database.helper.connection;

import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.database.migration.CategoryChildMigrations;
import com.bravano.vvportal.database.migration.CategoryMigrations;
import com.bravano.vvportal.database.migration.ChannelMigrations;
import com.bravano.vvportal.database.migration.RelWebUrlSeriesMigrations;
import com.bravano.vvportal.database.migration.SeriesChannelNameMigrations;
import com.bravano.vvportal.database.migration.SeriesTableMigrations;

/**
 * 书籍库：图书、系列、频道、分类、网页、消息、搜索记录、售卖项、阅读记录等
 */
public class BookDbManager extends CountedOpenHelper<DbConnection> {
    /**
     * 1 最初的表；2 频道分页线数、分隔条，系列有效期，分类封面；3 频道浏览数，系列简称；
     * 4 公司与应用列；5 频道显示列，系列简介与页面，系列频道名表；6 频道机构列
     */
    private static final int VERSION = 6;

    private static final String[] BASE_TABLES = {
            "CREATE TABLE book(" +
                    "book_id INTEGER DEFAULT 0," +
                    "book_identifier TEXT DEFAULT ''," +
                    "book_company_id INTEGER DEFAULT 0," +
                    "book_company_identifier TEXT DEFAULT ''," +
                    "book_page INTEGER DEFAULT 0," +
                    "book_name TEXT DEFAULT ''," +
                    "book_short_name TEXT DEFAULT ''," +
                    "book_author TEXT DEFAULT ''," +
                    "book_copyright TEXT DEFAULT ''," +
                    "book_charge INTEGER DEFAULT 0," +
                    "book_current_price REAL DEFAULT 0," +
                    "book_original_price REAL DEFAULT 0," +
                    "book_cover TEXT DEFAULT ''," +
                    "book_intro TEXT DEFAULT ''," +
                    "book_simple_intro TEXT DEFAULT ''," +
                    "book_view_type INTEGER DEFAULT 0," +
                    "book_show_detail INTEGER DEFAULT 0," +
                    "book_sale_num INTEGER DEFAULT 0," +
                    "book_base_sale_num INTEGER DEFAULT 0," +
                    "book_trial_page INTEGER DEFAULT 0," +
                    "book_type INTEGER DEFAULT 0," +
                    "discount_start INTEGER DEFAULT 0," +
                    "discount_end INTEGER DEFAULT 0," +
                    "discount_price REAL DEFAULT 0," +
                    "ordinary_vip INTEGER DEFAULT 0," +
                    "is_shared INTEGER DEFAULT 0," +
                    "list_last_update_time INTEGER DEFAULT 0," +
                    "update_time INTEGER DEFAULT 0)",
            "CREATE INDEX tbl_book_bi ON book(book_id)",

            "CREATE TABLE web_url(" +
                    "id INTEGER DEFAULT 0," +
                    "series_id INTEGER DEFAULT 0," +
                    "title TEXT DEFAULT ''," +
                    "summary TEXT DEFAULT ''," +
                    "web_order INTEGER DEFAULT 0," +
                    "service_type INTEGER DEFAULT 0," +
                    "service_id INTEGER DEFAULT 0," +
                    "type INTEGER DEFAULT 0," +
                    "item_type INTEGER DEFAULT 0," +
                    "extend INTEGER DEFAULT 0," +
                    "url TEXT DEFAULT ''," +
                    "image_url TEXT DEFAULT ''," +
                    "up_count INTEGER DEFAULT 0," +
                    "web_from TEXT DEFAULT ''," +
                    "start_time INTEGER DEFAULT 0," +
                    "start_time_str TEXT DEFAULT ''," +
                    "end_time INTEGER DEFAULT 0," +
                    "end_time_str TEXT DEFAULT ''," +
                    "show_title INTEGER DEFAULT 0," +
                    "show_praise INTEGER DEFAULT 0," +
                    "show_comment INTEGER DEFAULT 0," +
                    "show_share INTEGER DEFAULT 0," +
                    "image_position INTEGER DEFAULT 0," +
                    "comment_count INTEGER DEFAULT 0," +
                    "share_count INTEGER DEFAULT 0," +
                    "journal_img_url TEXT DEFAULT ''," +
                    "create_time INTEGER DEFAULT 0," +
                    "book_id INTEGER DEFAULT 0," +
                    "bgm_url TEXT DEFAULT ''," +
                    "bgm_name TEXT DEFAULT ''," +
                    "bgm_time TEXT DEFAULT ''," +
                    "show_read INTEGER DEFAULT 0," +
                    "show_time INTEGER DEFAULT 0," +
                    "show_source INTEGER DEFAULT 0," +
                    "read_count INTEGER DEFAULT 0)",
            "CREATE INDEX tbl_web_url_id_si_st ON web_url(id,service_id,service_type)",

            "CREATE TABLE service(" +
                    "service_id INTEGER DEFAULT 0," +
                    "service_member_id INTEGER DEFAULT 0," +
                    "service_title TEXT DEFAULT ''," +
                    "service_date INTEGER DEFAULT 0," +
                    "service_content TEXT DEFAULT ''," +
                    "service_url TEXT DEFAULT ''," +
                    "service_type INTEGER DEFAULT 0," +
                    "service_read_type INTEGER DEFAULT 0)",
            "CREATE INDEX tbl_service_si_st_mi ON service(service_id,service_type,service_member_id)",

            "CREATE TABLE channel_cover(" +
                    "channel_id INTEGER DEFAULT 0," +
                    "series_channel_cover TEXT DEFAULT ''," +
                    "cover_order INTEGER DEFAULT 0)",
            "CREATE INDEX tbl_channel_cover_ci_or ON channel_cover(channel_id,cover_order)",

            "CREATE TABLE message(" +
                    "message_id INTEGER DEFAULT 0," +
                    "member_id INTEGER DEFAULT 0," +
                    "member_type INTEGER DEFAULT 0," +
                    "message_read_status INTEGER DEFAULT 0," +
                    "message_title TEXT DEFAULT ''," +
                    "message_content TEXT DEFAULT ''," +
                    "message_time INTEGER DEFAULT 0," +
                    "accessory_type INTEGER DEFAULT 0," +
                    "accessory_content TEXT DEFAULT ''," +
                    "accessory_accessory TEXT DEFAULT ''," +
                    "message_period_goods_id INTEGER DEFAULT 0)",
            "CREATE INDEX tbl_message_mi_mt ON message(member_id,message_time)",

            "CREATE TABLE search(" +
                    "search_keyword TEXT DEFAULT '')",

            "CREATE TABLE search_record(" +
                    "member_id INTEGER DEFAULT 0," +
                    "search_word TEXT DEFAULT ''," +
                    "search_time INTEGER DEFAULT 0)",
            "CREATE INDEX tbl_search_record_mi_st ON search_record(member_id,search_time)",

            "CREATE TABLE news_praise(" +
                    "service_id INTEGER DEFAULT 0," +
                    "service_type INTEGER DEFAULT 0," +
                    "user_id INTEGER DEFAULT 0)",

            "CREATE TABLE book_shelf(" +
                    "member_id INTEGER DEFAULT 0," +
                    "type INTEGER DEFAULT 0," +
                    "id INTEGER DEFAULT 0," +
                    "item_add_book_count INTEGER DEFAULT 0)",
            "CREATE INDEX tbl_book_shelf_mi_ty_id ON book_shelf(member_id,type,id)",

            "CREATE TABLE product_goods(" +
                    "product_id INTEGER DEFAULT 0," +
                    "product_type INTEGER DEFAULT 0," +
                    "goods_id INTEGER DEFAULT 0," +
                    "is_bought INTEGER DEFAULT 0," +
                    "goods_json TEXT DEFAULT '')",
            "CREATE INDEX tbl_product_goods_pi_pt ON product_goods(product_id,product_type)",

            "CREATE TABLE product_record(" +
                    "member_id INTEGER DEFAULT 0," +
                    "product_id INTEGER DEFAULT 0," +
                    "product_type INTEGER DEFAULT 0," +
                    "record_time INTEGER DEFAULT 0)",

            "CREATE TABLE book_channel_cover(" +
                    "channel_id INTEGER DEFAULT 0," +
                    "book_id INTEGER DEFAULT 0," +
                    "cover_phone TEXT DEFAULT ''," +
                    "cover_pad TEXT DEFAULT '')",

            "CREATE TABLE book_summary(" +
                    "book_id INTEGER DEFAULT 0," +
                    "intro TEXT DEFAULT ''," +
                    "extra_intro TEXT DEFAULT '')",

            "CREATE TABLE read_record(" +
                    "user_id INTEGER DEFAULT 0," +
                    "book_id INTEGER DEFAULT 0," +
                    "lesson_id INTEGER DEFAULT 0," +
                    "page INTEGER DEFAULT 0," +
                    "progress INTEGER DEFAULT 0," +
                    "read_time INTEGER DEFAULT 0)",
            "CREATE INDEX tbl_read_record_ui_bi ON read_record(user_id,book_id)",

            "CREATE TABLE statistic_log(" +
                    "product_id INTEGER DEFAULT 0," +
                    "app_id INTEGER DEFAULT 0," +
                    "product_type INTEGER DEFAULT 0," +
                    "log_time INTEGER DEFAULT 0)",

            "CREATE TABLE micro_book_category(" +
                    "book_id INTEGER DEFAULT 0," +
                    "item_json TEXT DEFAULT '')"
    };

    private static BookDbManager instance;

    private BookDbManager() {
        super("book.db", VERSION);
    }

    public static synchronized BookDbManager getInstance() {
        if (instance == null || instance.isStale()) {
            instance = new BookDbManager();
        }
        return instance;
    }

    @Override
    DbConnection wrap(SQLiteDatabase db) {
        return new DbConnection(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : BASE_TABLES) {
            db.execSQL(sql);
        }
        ChannelMigrations.createTable(db);
        SeriesTableMigrations.createTable(db);
        CategoryMigrations.createTable(db);
        CategoryChildMigrations.createTable(db);
        RelWebUrlSeriesMigrations.createWithExtras(db);
        SeriesChannelNameMigrations.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            ChannelMigrations.addPageLineCount(db);
            ChannelMigrations.addSplitColumns(db);
            SeriesTableMigrations.addValidPeriod(db);
            CategoryMigrations.addCoverColumns(db);
        }
        if (oldVersion < 3) {
            ChannelMigrations.addViewColumns(db);
            SeriesTableMigrations.addShortName(db);
        }
        if (oldVersion < 4) {
            // 旧数据的公司、应用未知，取空值
            ChannelMigrations.addCompanyColumns(db, "", "", 0);
            CategoryMigrations.addCompanyColumns(db, 0, "", "");
            CategoryChildMigrations.addCompanyColumns(db, 0, "", "");
            SeriesTableMigrations.addAppId(db);
            RelWebUrlSeriesMigrations.addColumns(db);
        }
        if (oldVersion < 5) {
            ChannelMigrations.addDisplayColumns(db);
            ChannelMigrations.addPicturePosition(db);
            SeriesTableMigrations.addIntroAndPageId(db);
            SeriesTableMigrations.createPageIndex(db);
            SeriesTableMigrations.addSecondaryStatus(db);
            // 页面名称由 SeriesChannelNameMigrations.migrateAppIdAsync 从偏好设置移入
            SeriesChannelNameMigrations.createTable(db);
        }
        if (oldVersion < 6) {
            ChannelMigrations.addOrgColumns(db);
        }
    }
}
