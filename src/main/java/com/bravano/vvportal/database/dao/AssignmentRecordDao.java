package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.database.entity.AssignmentRecord;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.EntityTable;

/**
 * 待上报的任务完成记录（上报成功后清掉）
 */
public class AssignmentRecordDao {
    private static final AssignmentRecordDao instance = new AssignmentRecordDao();

    public static AssignmentRecordDao getInstance() {
        return instance;
    }

    public void clear(DbConnection db) {
        new EntityTable<>(db, AssignmentRecord.class).delete(null);
    }
}
