package com.bravano.vvportal.loader;

import com.bravano.vvportal.model.BookDetail;

/**
 * 购买权限：免费或已购买的课程可用全部课时
 */
public class BookAccess {

    public static boolean hasFullAccess(BookDetail item) {
        return !item.isLocked();
    }
}
