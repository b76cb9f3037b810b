package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.course.bean.entity.LessonStar;
import com.bravano.vvportal.database.helper.connection.EntityTable;

import java.util.List;

/**
 * 课时练习的星数
 */
public class LessonStarDao {
    private final EntityTable<LessonStar> table;

    public LessonStarDao(EntityTable<LessonStar> table) {
        this.table = table;
    }

    public void saveAll(List<LessonStar> list) {
        table.insertAll(list);
    }
}
