package com.bravano.vvportal.listener;

import com.bravano.vvportal.model.BookItem;

/**
 * 滑动卡片栏目里图书的点击
 */
public interface FilterListener {
    void onSliderClick(BookItem book);
}
