package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.model.GradeInfo;
import com.bravano.vvportal.database.helper.connection.EntityTable;

import java.util.List;

/**
 * 用户加入的班级
 */
public class GradeDao {
    private final EntityTable<GradeInfo> table;

    public GradeDao(EntityTable<GradeInfo> table) {
        this.table = table;
    }

    public void insertAll(List<GradeInfo> list) {
        table.insertAll(list);
    }
}
