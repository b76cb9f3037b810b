package com.bravano.vvportal.record;

import com.bravano.vvportal.database.helper.connection.EntityTable;

/**
 * 学习记录的同步设置（只有一条）
 */
public class RecordSyncConfigDao {
    private final EntityTable<RecordSyncConfigBean> table;

    RecordSyncConfigDao(EntityTable<RecordSyncConfigBean> table) {
        this.table = table;
    }

    public void clear() {
        table.delete(null);
    }

    public void insert(RecordSyncConfigBean bean) {
        table.insert(bean);
    }
}
