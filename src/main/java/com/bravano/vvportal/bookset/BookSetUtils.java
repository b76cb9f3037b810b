package com.bravano.vvportal.bookset;

import android.text.TextUtils;

import com.bravano.vvportal.model.BookDetail;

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

    // 图书类型 3 套书、4 合集（含子书）；1、2 以外的类型为课程，封面为方形
    public static boolean isGroupType(int bookType) {
        return bookType == 3;
    }

    public static boolean isCollectionType(int bookType) {
        return bookType == 4;
    }

    public static boolean isSingleType(int bookType) {
        return isPurchaseType(bookType) || isTrialType(bookType);
    }

    public static boolean isSquareCover(int bookType) {
        return !isSingleType(bookType) && !isGroupType(bookType) && !isCollectionType(bookType);
    }

    // 课程显示购买人数，单本图书显示阅读数与文件大小
    public static boolean isRatingType(int bookType) {
        return isSquareCover(bookType);
    }

    public static boolean isReadCountType(int bookType) {
        return isSingleType(bookType);
    }

    public static boolean isFileSizeType(int bookType) {
        return isSingleType(bookType);
    }

    // 单本图书按收费标记判断免费
    public static boolean usesFreeFlag(BookDetail book) {
        return isSingleType(book.type);
    }

    // 角标开关与样式：1 为开
    public static boolean isTagOn(int tagSwitch) {
        return tagSwitch == 1;
    }

    public static boolean isTagStyleOn(int tagStyle) {
        return tagStyle == 1;
    }

    // 没有简介时用紧凑卡片
    public static boolean isCompactInfo(String info) {
        return TextUtils.isEmpty(info);
    }
}
