package com.bravano.vvportal.database;

import android.content.Context;

import com.bravano.vvportal.course.bean.entity.LessonStar;
import com.bravano.vvportal.database.dao.LessonStarDao;
import com.bravano.vvportal.database.helper.connection.EntityDatabase;

/**
 * 课时练习的星数
 */
public class CourseCardDatabase extends EntityDatabase {
    private static CourseCardDatabase instance;

    private final LessonStarDao starDao = new LessonStarDao(table(LessonStar.class, "courseId", "targetId", "lessonId"));

    private CourseCardDatabase(Context context) {
        super(context, "course_card.db");
    }

    public static synchronized CourseCardDatabase getInstance(Context context) {
        if (instance == null || instance.isStale()) {
            instance = new CourseCardDatabase(context);
        }
        return instance;
    }

    public LessonStarDao starDao() {
        return starDao;
    }
}
