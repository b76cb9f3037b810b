package com.bravano.vvportal.bookset;

import com.bravano.vvportal.model.Series;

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

    // 服务器的商品类型（2 系列，其余为图书）换成本地的 1/2
    public static int toItemType(int itemType) {
        return itemType == 2 ? 2 : 1;
    }

    // 下单、请求时的商品类型：由商品类别（图书/系列）决定
    public static int getItemType(int flag, int productType) {
        return toItemType(productType);
    }

    // 图书类型：4 音视频，5 专栏，6 课程，都按课时组织；1 至 6 之外的类型不支持
    public static boolean isSupportedType(int bookType) {
        return bookType >= 1 && bookType <= 6;
    }

    public static boolean isMultimedia(int bookType) {
        return bookType == 4;
    }

    public static boolean isColumn(int bookType) {
        return bookType == 5;
    }

    public static boolean isCourse(int bookType) {
        return bookType == 6;
    }

    public static boolean isMediaType(int bookType) {
        return isMultimedia(bookType) || isColumn(bookType) || isCourse(bookType);
    }

    // 有下载进度、课时表的图书
    public static boolean hasProgress(int bookType) {
        return isMediaType(bookType);
    }

    public static boolean isValidBookSet(int bookType) {
        return isMediaType(bookType);
    }

    public static boolean isSyncType(int bookType) {
        return isMediaType(bookType);
    }

    // 按页阅读、整本下载的图书
    public static boolean isDownloadType(int bookType) {
        return isSupportedType(bookType) && !isMediaType(bookType);
    }

    public static boolean isSeriesBought(Series series) {
        return series != null && series.purchased;
    }

    // 课时显示顺序：1 正序，2 倒序
    public static boolean isAscOrder(int displayOrder) {
        return displayOrder == 1;
    }

    public static boolean isDescOrder(int displayOrder) {
        return displayOrder == 2;
    }
}
