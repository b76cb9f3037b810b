package com.bravano.vvportal.microlib.cache;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.migration.ChannelMigrations;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 一个站点的微书库数据库：引用计数的打开/关闭
 */
public class DbSession {
    /**
     * 1 最初的频道表；2 频道机构列
     */
    private static final int VERSION = 2;

    private final int siteId;
    private int openCount;
    private SQLiteDatabase db;
    private Database database;

    DbSession(int siteId) {
        this.siteId = siteId;
    }

    public synchronized Database open(String key) {
        if (openCount == 0) {
            db = SQLiteDatabase.openOrCreateDatabase(BaseApplication.instance.getDatabasePath("microlib_" + siteId + ".db"), key, null);
            if (db.getVersion() == 0) {
                ChannelMigrations.createTable(db);
                db.execSQL("CREATE TABLE channel_cover(" +
                        "channel_id INTEGER DEFAULT 0," +
                        "series_channel_cover TEXT DEFAULT ''," +
                        "cover_order INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE channel_cache(" +
                        "cache_kind TEXT DEFAULT ''," +
                        "channel_id INTEGER DEFAULT 0," +
                        "cache_json TEXT DEFAULT '')");
            } else if (db.getVersion() < VERSION) {
                ChannelMigrations.addOrgColumnsCipher(db);
            }
            db.setVersion(VERSION);
            database = new Database(db);
        }
        openCount++;
        return database;
    }

    public synchronized void close() {
        if (--openCount == 0) {
            db.close();
            db = null;
            database = null;
        }
    }
}
