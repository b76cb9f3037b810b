package com.bravano.vvportal.event;

import com.bravano.vvportal.model.BookDetailModel;

/**
 * 图书详情已从服务器取回（失败时 model 为 null）
 */
public class BookLoadedEvent {
    public BookDetailModel model;

    public BookLoadedEvent(BookDetailModel model) {
        this.model = model;
    }
}
