package com.bravano.vvportal.event;

/**
 * 我的班级页点了返回
 */
public class ClassroomCloseEvent {
}
