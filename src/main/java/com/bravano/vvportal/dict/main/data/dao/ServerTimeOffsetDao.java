package com.bravano.vvportal.dict.main.data.dao;

import com.bravano.vvportal.database.helper.connection.EntityTable;
import com.bravano.vvportal.dict.main.data.bean.ServerTimeOffset;

/**
 * 服务器时间的对照（只留最新一条）
 */
public class ServerTimeOffsetDao {
    private final EntityTable<ServerTimeOffset> table;

    public ServerTimeOffsetDao(EntityTable<ServerTimeOffset> table) {
        this.table = table;
    }

    public void insert(ServerTimeOffset offset) {
        table.delete(null);
        table.insert(offset);
    }
}
