package com.bravano.vvportal.listener;

import com.bravano.vvportal.model.BookItem;

/**
 * 书城里图书的操作：打开详情、阅读、购买、登录
 */
public interface BookActionHandler {
    void onBookClick(BookItem book);

    void onRead(BookItem book);

    void onBuy(BookItem book, String from);

    void onLogin();
}
