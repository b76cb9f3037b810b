package com.bravano.vvportal.event;

import com.bravano.vvportal.course.entity.CourseTemplate;
import java.util.List;

/**
 * 课程模板已同步
 */
public class CourseTemplateEvent {
    public List<CourseTemplate> templates;

    public CourseTemplateEvent(List<CourseTemplate> templates) {
        this.templates = templates;
    }
}
