package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.course.entity.CourseTemplateRef;
import com.bravano.vvportal.database.helper.connection.EntityTable;

import java.util.List;

/**
 * 课程模板所属的范围
 */
public class CourseTemplateRefDao {
    private final EntityTable<CourseTemplateRef> table;

    public CourseTemplateRefDao(EntityTable<CourseTemplateRef> table) {
        this.table = table;
    }

    public void clear(int scopeId, int targetId) {
        table.delete("scopeId =? AND targetId =?", scopeId, targetId);
    }

    public void insert(List<CourseTemplateRef> list) {
        table.insertAll(list);
    }
}
