package com.bravano.vvportal.bookset;

/**
 * 书籍、课程的类型与排序规则
 */
public class BookSetUtils {

    // 课时显示顺序：1 正序，2 倒序
    public static boolean isAscOrder(int displayOrder) {
        return displayOrder == 1;
    }

    public static boolean isDescOrder(int displayOrder) {
        return displayOrder == 2;
    }
}
