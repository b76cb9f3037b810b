package com.bravano.vvportal.loader;

import com.bravano.vvportal.content.entity.ItemInfo;
import com.bravano.vvportal.model.BookDetailModel;

/**
 * 图书详情已取回，带着发起请求时的条目
 */
public class BookLoadedCallbackEvent {
    public BookDetailModel model;
    public ItemInfo itemInfo;

    public BookLoadedCallbackEvent(BookDetailModel model, ItemInfo itemInfo) {
        this.model = model;
        this.itemInfo = itemInfo;
    }
}
