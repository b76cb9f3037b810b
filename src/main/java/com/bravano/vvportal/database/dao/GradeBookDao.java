package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.model.GradeBookItem;
import com.bravano.vvportal.database.helper.connection.EntityTable;

import java.util.List;

/**
 * 班级里的书
 */
public class GradeBookDao {
    private final EntityTable<GradeBookItem> table;

    public GradeBookDao(EntityTable<GradeBookItem> table) {
        this.table = table;
    }

    public void insertAll(List<GradeBookItem> list) {
        table.insertAll(list);
    }
}
