package com.bravano.vvportal.database.helper.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.SyncIoApplication;
import com.bravano.vvportal.database.migration.CategoryChildMigrations;
import com.bravano.vvportal.database.migration.CategoryMigrations;
import com.bravano.vvportal.database.migration.RelWebUrlSeriesMigrations;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = SyncIoApplication.class)
public class BookDbManagerTest {
    private static final String[] TABLES = {"channel", "series", "category_new", "category_child_new", "rel_web_url_series", "series_channel_name"};

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void nestedOpensShareOneConnectionUntilTheLastClose() {
        BookDbManager manager = BookDbManager.getInstance();
        DbConnection outer = manager.openDatabase();
        assertSame(outer, manager.openDatabase());
        manager.closeDatabase();
        outer.closeCursor(outer.query("book", null, null, null, null, null, null));
        manager.closeDatabase();
        try {
            outer.query("book", null, null, null, null, null, null);
            fail("the last close must close the database");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void upgradesAVersionOneDatabaseToTheCurrentSchema() {
        // 应用启动时的数据迁移已建好数据库
        assertTrue(BaseApplication.instance.getDatabasePath("book.db").exists());
        Map<String, TreeSet<String>> current = columns();
        BaseApplication.instance.deleteDatabase("book.db");

        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(BaseApplication.instance.getDatabasePath("book.db"), null);
        old.execSQL("CREATE TABLE channel(channel_id INTEGER DEFAULT 0,channel_name TEXT DEFAULT '',channel_show_type INTEGER DEFAULT 0,"
                + "channel_show_in_client INTEGER DEFAULT 0,channel_type INTEGER DEFAULT 0,channel_order INTEGER DEFAULT 0,"
                + "channel_series_id TEXT DEFAULT '',channel_location INTEGER DEFAULT 0,channel_identifier TEXT DEFAULT '')");
        old.execSQL("CREATE TABLE series(series_id INTEGER DEFAULT 0,series_identifier TEXT DEFAULT '',series_company_id INTEGER DEFAULT 0,"
                + "series_company_identifier TEXT DEFAULT '',series_name TEXT DEFAULT '',series_type INTEGER DEFAULT 0,series_cover TEXT DEFAULT '',"
                + "series_book_id TEXT DEFAULT '',series_sell_status INTEGER DEFAULT 0,series_current_price REAL DEFAULT 0,"
                + "series_original_price REAL DEFAULT 0,series_url TEXT DEFAULT '',series_channel_cover TEXT DEFAULT '',"
                + "series_thumb TEXT DEFAULT '',update_time INTEGER DEFAULT 0)");
        old.execSQL("CREATE INDEX tbl_series_si ON series(series_id)");
        CategoryMigrations.createLegacyTable(old);
        CategoryChildMigrations.createLegacyTable(old);
        RelWebUrlSeriesMigrations.createBasic(old);
        old.execSQL("INSERT INTO channel(channel_id,channel_name,channel_location) VALUES(5,'推荐',1)");
        old.setVersion(1);
        old.close();

        assertEquals(current, columns());
        DbConnection db = BookDbManager.getInstance().openDatabase();
        Cursor cursor = db.query("channel", new String[]{"channel_name", "channel_app_id", "channel_company_identifier"},
                "channel_location =?", new String[]{"1"}, null, null, null);
        cursor.moveToNext();
        assertEquals("推荐", cursor.getString(0));
        assertEquals(1536815751, cursor.getInt(1));
        assertEquals("", cursor.getString(2));
        db.closeCursor(cursor);
        BookDbManager.getInstance().closeDatabase();
    }

    // 旧版本升级上来的系列网页关联：应用 id 与新装时相同
    @Test
    public void upgradedWebUrlLinksGetTheDefaultAppId() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        RelWebUrlSeriesMigrations.createBasic(db);
        db.execSQL("INSERT INTO rel_web_url_series(series_id) VALUES(7)");
        RelWebUrlSeriesMigrations.addColumns(db);
        Cursor cursor = db.rawQuery("SELECT app_id FROM rel_web_url_series", null);
        cursor.moveToNext();
        assertEquals(1536815751, cursor.getInt(0));
        cursor.close();
        db.close();
    }

    private static Map<String, TreeSet<String>> columns() {
        Map<String, TreeSet<String>> columns = new TreeMap<>();
        DbConnection db = BookDbManager.getInstance().openDatabase();
        for (String table : TABLES) {
            TreeSet<String> names = new TreeSet<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex("name")));
            }
            db.closeCursor(cursor);
            columns.put(table, names);
        }
        BookDbManager.getInstance().closeDatabase();
        return columns;
    }
}
