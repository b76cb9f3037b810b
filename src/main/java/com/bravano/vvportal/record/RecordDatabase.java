package com.bravano.vvportal.record;

import android.content.Context;

import com.bravano.vvportal.database.helper.connection.EntityDatabase;

/**
 * 与服务器同步的学习记录、上次阅读位置及同步设置
 */
public class RecordDatabase extends EntityDatabase {
    private static RecordDatabase instance;

    private final ReadRecordDao recordDao = new ReadRecordDao(table(ReadRecord.class, "userId", "bookId", "lessonId"));
    private final PreviousRecordDao previousDao = new PreviousRecordDao(table(PreviousRecord.class, "userId", "bookId"));
    private final RecordSyncConfigDao recordSyncConfigDao = new RecordSyncConfigDao(table(RecordSyncConfigBean.class));

    private RecordDatabase(Context context) {
        super(context, "record.db");
    }

    public static synchronized RecordDatabase getInstance(Context context) {
        if (instance == null || instance.isStale()) {
            instance = new RecordDatabase(context);
        }
        return instance;
    }

    public ReadRecordDao recordDao() {
        return recordDao;
    }

    public PreviousRecordDao previousDao() {
        return previousDao;
    }

    public RecordSyncConfigDao recordSyncConfigDao() {
        return recordSyncConfigDao;
    }
}
