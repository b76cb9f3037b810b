package com.bravano.vvportal.listener;

import com.bravano.vvportal.model.BookItem;

/**
 * 详情页上图书的操作按钮（actionType：0 阅读，1 登录，2 购买）与相关图书的点击
 */
public interface BookListener {
    void onBookAction(BookItem book, int actionType);

    void onBookClick(BookItem book);
}
