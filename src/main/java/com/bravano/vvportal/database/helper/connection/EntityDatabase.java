package com.bravano.vvportal.database.helper.connection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.BaseApplication;

/**
 * 实体表组成的数据库（一个文件），表在第一次用到时建立
 */
public class EntityDatabase extends SQLiteOpenHelper {
    private final Context context;
    private final DbHandle handle;

    protected EntityDatabase(Context context, String name) {
        super(context, name, null, 1);
        this.context = context;
        handle = new DbConnection(getWritableDatabase());
    }

    /**
     * 应用对象换了（如重新创建 Application）时需要新的实例
     */
    protected boolean isStale() {
        return context != BaseApplication.instance;
    }

    protected <T> EntityTable<T> table(Class<T> type, String... keys) {
        return new EntityTable<>(handle, type, keys);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
