package com.bravano.vvportal.course.event;

/**
 * 学习进度有变化：列表重新计算进度
 */
public class HighlightEvent {
}
