package com.bravano.vvportal.viewer.questionbank.event;

import com.bravano.vvportal.viewer.fullscreen.LinkItemView;

/**
 * 点了页面上的填空题：题目数据与它的链接视图
 */
public class QuestionBlankEvent {
    public final String blankData;
    public final LinkItemView linkView;

    public QuestionBlankEvent(String blankData, LinkItemView linkView) {
        this.blankData = blankData;
        this.linkView = linkView;
    }
}
