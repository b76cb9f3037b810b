package com.bravano.vvportal.bookset;

/**
 * 商品与图书类型的判断
 */
public final class BookSetUtils {

    // 商品类型：1 图书，2 系列
    public static boolean isBookType(int productType) {
        return productType == 1;
    }

    public static boolean isSeriesType(int productType) {
        return productType == 2;
    }

    // 图书类型：1 正式版、2 试读版按页阅读，其余（课程）按课
    public static boolean isPurchaseType(int bookType) {
        return bookType == 1;
    }

    public static boolean isTrialType(int bookType) {
        return bookType == 2;
    }

    // 系列类型 3：课堂，内容为网页
    public static boolean isClassroomType(int seriesType) {
        return seriesType == 3;
    }

    // 课时显示顺序：1 正序，2 倒序
    public static boolean isAscOrder(int displayOrder) {
        return displayOrder == 1;
    }

    public static boolean isDescOrder(int displayOrder) {
        return displayOrder == 2;
    }
}
