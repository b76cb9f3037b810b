package com.bravano.vvportal.database.helper.connection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.BaseApplication;

/**
 * 引用计数的打开/关闭：可嵌套打开，第一次打开时打开数据库，最后一次关闭时关闭
 */
public abstract class CountedOpenHelper<H extends DbHandle> extends SQLiteOpenHelper {
    private final Context context;
    private int openCount;
    private H handle;

    CountedOpenHelper(String name, int version) {
        super(BaseApplication.instance, name, null, version);
        context = BaseApplication.instance;
    }

    abstract H wrap(SQLiteDatabase db);

    /**
     * 应用对象换了（如重新创建 Application）时需要新的实例
     */
    boolean isStale() {
        return context != BaseApplication.instance;
    }

    public synchronized H openDatabase() {
        if (openCount == 0) {
            handle = wrap(getWritableDatabase());
        }
        openCount++;
        return handle;
    }

    public synchronized void closeDatabase() {
        if (--openCount == 0) {
            handle = null;
            close();
        }
    }
}
