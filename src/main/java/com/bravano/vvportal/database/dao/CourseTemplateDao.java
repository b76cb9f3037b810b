package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.course.entity.CourseTemplate;
import com.bravano.vvportal.database.helper.connection.EntityTable;

import java.util.List;

/**
 * 课程模板
 */
public class CourseTemplateDao {
    private final EntityTable<CourseTemplate> table;

    public CourseTemplateDao(EntityTable<CourseTemplate> table) {
        this.table = table;
    }

    public void insert(List<CourseTemplate> list) {
        table.insertAll(list);
    }
}
