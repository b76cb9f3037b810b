package com.bravano.vvportal.listener;

import com.bravano.vvportal.model.BookGroup;
import com.bravano.vvportal.model.Channel;

/**
 * 频道里分类图片与频道标题的点击
 */
public interface ChannelCallback {
    void onCategoryImageClick(BookGroup group, Channel channel);

    void onChannelTitleClick(Channel channel);
}
