package com.bravano.vvportal.dialog;

import com.bravano.vvportal.display.DisplayUtils;

import java.util.HashSet;

/**
 * 上下翻页的页码计算
 */
public class PageUtils {

    public static boolean isValidPage(int pageCount, int page) {
        return page >= 1 && page <= pageCount;
    }

    public static boolean isBookmarkable(int pageCount, int page, boolean landscape) {
        return isValidPage(pageCount, page);
    }

    public static boolean isMarkVisible(int bookId, int page, boolean landscape, int pageCount) {
        return isValidPage(pageCount, page);
    }

    public static boolean canTurnPage(boolean next, int currentPage, int pageCount) {
        return isValidPage(pageCount, next ? currentPage + 1 : currentPage - 1);
    }

    // 打开时的页：上次读到的页，超出范围时为第一页
    public static int getStartPage(int readPage, int pageCount) {
        return isValidPage(pageCount, readPage) ? readPage : 1;
    }

    // {最小缩放, 最大缩放}：最小为页宽铺满屏宽
    public static float[] calcZoomValues(float pageWidth, float pageHeight, float maxScale) {
        float min = pageWidth > 0 ? DisplayUtils.getScreenWidth() / pageWidth : 1f;
        return new float[]{min, min * maxScale};
    }

    public static HashSet<Integer> difference(HashSet<Integer> all, HashSet<Integer> removed) {
        HashSet<Integer> result = new HashSet<>(all);
        result.removeAll(removed);
        return result;
    }
}
