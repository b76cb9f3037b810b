package com.bravano.vvportal.database.dao.media;

import com.bravano.vvportal.database.entity.ExpandInfo;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.EntityTable;

/**
 * 媒体库里课程的扩展信息
 */
public class ExpandInfoDao {
    private static final ExpandInfoDao instance = new ExpandInfoDao();

    public static ExpandInfoDao getInstance() {
        return instance;
    }

    public void save(DatabaseSession session, ExpandInfo info) {
        new EntityTable<>(session, ExpandInfo.class).insert(info);
    }
}
