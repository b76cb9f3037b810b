package com.bravano.vvportal.helper;

import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookStateListener;

/**
 * 售卖项的购买状态有变化时更新商品
 */
public class BookStateUpdater {

    public static void update(BookDetail product, BookStateListener state) {
        product.state = state;
        product.purchased = product.purchased || state.isBought == 1;
    }
}
