package com.bravano.vvportal.database.dao.media;

import com.bravano.vvportal.course.entity.CourseTemplate;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.EntityTable;

import java.util.List;

/**
 * 课程侧栏的模板（媒体库，随课程内容替换）
 */
public class CourseTemplateSync {

    public static void saveTemplates(DatabaseSession session, int courseId, List<CourseTemplate> templates) {
        EntityTable<CourseTemplate> table = new EntityTable<>(session, CourseTemplate.class, "courseId", "templateId");
        table.delete("courseId =?", courseId);
        table.insertAll(templates);
    }
}
