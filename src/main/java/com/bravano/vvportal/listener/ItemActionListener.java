package com.bravano.vvportal.listener;

import com.bravano.vvportal.model.ClassroomInfo;

/**
 * 资讯、报刊（网页内容）的点击
 */
public interface ItemActionListener {
    void onJournalClick(ClassroomInfo info);
}
