package com.bravano.vvportal.event;

import com.bravano.vvportal.model.GradeInfo;

import java.util.List;

/**
 * 取到了我的班级列表（在后台线程取，交给界面线程显示）
 */
public class ClassroomDataEvent {
    public final List<GradeInfo> data;

    public ClassroomDataEvent(List<GradeInfo> data) {
        this.data = data;
    }
}
