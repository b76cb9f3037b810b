package com.bravano.vvportal.bookset;

import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.DownloadRequest;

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
}
