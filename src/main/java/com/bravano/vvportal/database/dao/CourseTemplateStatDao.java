package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.course.entity.CourseTemplateStat;
import com.bravano.vvportal.database.helper.connection.EntityTable;


/**
 * 课程模板的同步时间
 */
public class CourseTemplateStatDao {
    private final EntityTable<CourseTemplateStat> table;

    public CourseTemplateStatDao(EntityTable<CourseTemplateStat> table) {
        this.table = table;
    }

    public void insert(CourseTemplateStat stat) {
        table.insert(stat);
    }
}
