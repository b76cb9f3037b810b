package com.bravano.vvportal.database;

import android.content.Context;

import com.bravano.vvportal.course.entity.CourseTemplate;
import com.bravano.vvportal.course.entity.CourseTemplateRef;
import com.bravano.vvportal.course.entity.CourseTemplateStat;
import com.bravano.vvportal.database.dao.CourseTemplateDao;
import com.bravano.vvportal.database.dao.CourseTemplateRefDao;
import com.bravano.vvportal.database.dao.CourseTemplateStatDao;
import com.bravano.vvportal.database.dao.GradeBookDao;
import com.bravano.vvportal.database.dao.GradeDao;
import com.bravano.vvportal.database.dao.GroupBookDao;
import com.bravano.vvportal.database.dao.GroupDao;
import com.bravano.vvportal.model.GradeBookItem;
import com.bravano.vvportal.model.GradeInfo;
import com.bravano.vvportal.model.GroupBookLink;
import com.bravano.vvportal.model.GroupMember;
import com.bravano.vvportal.database.helper.connection.EntityDatabase;

/**
 * 班级、班级里的书与课程模板
 */
public class ClassroomDatabase extends EntityDatabase {
    private static ClassroomDatabase instance;

    private final GradeDao gradeDao = new GradeDao(table(GradeInfo.class, "id"));
    private final GradeBookDao gradeBookDao = new GradeBookDao(table(GradeBookItem.class, "bookId"));
    private final GroupDao groupDao = new GroupDao(table(GroupMember.class, "userId", "groupId"));
    private final GroupBookDao groupBookDao = new GroupBookDao(table(GroupBookLink.class, "groupId", "bookId"));
    private final CourseTemplateStatDao courseTemplateStatDao = new CourseTemplateStatDao(table(CourseTemplateStat.class, "scopeId", "targetId"));
    private final CourseTemplateDao courseTemplateDao = new CourseTemplateDao(table(CourseTemplate.class, "courseId", "templateId"));
    private final CourseTemplateRefDao courseTemplateRefDao = new CourseTemplateRefDao(table(CourseTemplateRef.class, "scopeId", "targetId", "templateId"));

    private ClassroomDatabase(Context context) {
        super(context, "classroom.db");
    }

    public static synchronized ClassroomDatabase getInstance(Context context) {
        if (instance == null || instance.isStale()) {
            instance = new ClassroomDatabase(context);
        }
        return instance;
    }

    public GradeDao gradeDao() {
        return gradeDao;
    }

    public GradeBookDao gradeBookDao() {
        return gradeBookDao;
    }

    public GroupDao groupDao() {
        return groupDao;
    }

    public GroupBookDao groupBookDao() {
        return groupBookDao;
    }

    public CourseTemplateStatDao courseTemplateStatDao() {
        return courseTemplateStatDao;
    }

    public CourseTemplateDao courseTemplateDao() {
        return courseTemplateDao;
    }

    public CourseTemplateRefDao courseTemplateRefDao() {
        return courseTemplateRefDao;
    }
}
