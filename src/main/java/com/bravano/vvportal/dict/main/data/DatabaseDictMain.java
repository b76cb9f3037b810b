package com.bravano.vvportal.dict.main.data;

import android.content.Context;

import com.bravano.vvportal.database.helper.connection.EntityDatabase;
import com.bravano.vvportal.dict.main.data.bean.DictBook;
import com.bravano.vvportal.dict.main.data.bean.ServerTimeOffset;
import com.bravano.vvportal.dict.main.data.dao.DictMainDao;
import com.bravano.vvportal.dict.main.data.dao.ServerTimeOffsetDao;

/**
 * 字典主书与服务器时间对照
 */
public class DatabaseDictMain extends EntityDatabase {
    private static DatabaseDictMain instance;

    private final DictMainDao dictMainDao = new DictMainDao(table(DictBook.class));
    private final ServerTimeOffsetDao serverTimeOffsetDao = new ServerTimeOffsetDao(table(ServerTimeOffset.class));

    private DatabaseDictMain(Context context) {
        super(context, "dict_main.db");
    }

    public static synchronized DatabaseDictMain getInstance(Context context) {
        if (instance == null || instance.isStale()) {
            instance = new DatabaseDictMain(context);
        }
        return instance;
    }

    public DictMainDao dictMainDao() {
        return dictMainDao;
    }

    public ServerTimeOffsetDao serverTimeOffsetDao() {
        return serverTimeOffsetDao;
    }
}
