package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.bookset.BookSetUtils2;
import com.bravano.vvportal.model.Series;

/**
 * 书架上图书角标（不可读提示）的位置：{左边距, 上边距}
 */
public class BookSizeCalculator {
    private static final BookSizeCalculator INSTANCE = new BookSizeCalculator();

    public static BookSizeCalculator getInstance() {
        return INSTANCE;
    }

    public int[] calculate(Series series, int marginH) {
        int[] sizes = BookSetUtils2.getBookSetSizes();
        return new int[]{sizes[4] + marginH, sizes[5]};
    }
}
