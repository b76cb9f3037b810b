package com.bravano.vvportal.database;

import com.bravano.vvportal.database.helper.connection.EntityTable;
import com.bravano.vvportal.datasource.bean.SyncState;

/**
 * 各类数据上次同步的时间
 */
public class SyncStateDao {
    private final EntityTable<SyncState> table;

    SyncStateDao(EntityTable<SyncState> table) {
        this.table = table;
    }

    public SyncState find(int memberId, int type) {
        return table.first("memberId =? AND type =?", memberId, type);
    }

    public void insert(SyncState state) {
        table.insert(state);
    }
}
