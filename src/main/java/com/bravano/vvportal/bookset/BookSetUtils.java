package com.bravano.vvportal.bookset;

import android.text.TextUtils;

import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.model.DownloadRequest;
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

    // 商品类型 3：会员卡
    public static boolean isVip(int productType) {
        return productType == 3;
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

    // 下单、请求时的商品类型：由商品类别（图书/系列）决定
    public static int getItemType(int flag, int productType) {
        return toItemType(productType);
    }

    // 图书类型 1 至 5：1、2 按页阅读，3 音频课、4 视频课、5 专栏按课时组织；10 精品课程（ShelfCourseAdapter 的课程条目）；其余类型不支持
    public static boolean isSupportedType(int bookType) {
        return bookType >= 1 && bookType <= 5 || bookType == 10;
    }

    public static boolean isMultimedia(int bookType) {
        return isAudioCourse(bookType) || isVideoCourse(bookType);
    }

    public static boolean isColumn(int bookType) {
        return bookType == 5;
    }

    public static boolean isMediaType(int bookType) {
        return isCourse(bookType);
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

    // 刚读出阅读记录的图书类型：记为最近阅读的类型（书架按它打开对应的列表）
    public static void refreshType(int bookType) {
        AppPrefs.prefs.edit().putInt("last_read_book_type", bookType).apply();
    }

    // 课时显示顺序：1 正序，2 倒序
    public static boolean isAscOrder(int displayOrder) {
        return displayOrder == 1;
    }

    public static boolean isDescOrder(int displayOrder) {
        return displayOrder == 2;
    }

    // 二维码里的类型码：百位以上为附加标记，其余为商品类型
    public static int toItemType(int code) {
        return code % 100;
    }

    public static int toExtraFlag(int code) {
        return code / 100;
    }

    // 图书、系列以外的二维码（网页、活动等）没有详情可取
    public static boolean isWithoutDetail(int itemType) {
        return !isBookType(itemType) && !isSeriesType(itemType);
    }

    // 扫到图书时把图书本身随结果带上
    public static boolean needsItemLoad(int itemType) {
        return isBookType(itemType);
    }

    // 图书类型 1、2 以外按课学习：课程；3 音频课、4 视频课
    public static boolean isCourse(int bookType) {
        return !isPurchaseType(bookType) && !isTrialType(bookType);
    }

    public static boolean isAudioCourse(int bookType) {
        return bookType == 3;
    }

    public static boolean isVideoCourse(int bookType) {
        return bookType == 4;
    }

    public static boolean isBookRequest(DownloadRequest request) {
        return isBookType(request.type);
    }

    // 课堂系列的内容是网页，没有可下载的图书
    public static boolean isSeriesSkipped(BookDetail series) {
        return isClassroomType(series.type);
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
