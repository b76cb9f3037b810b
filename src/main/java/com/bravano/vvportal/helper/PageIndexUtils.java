package com.bravano.vvportal.helper;

/**
 * 左右翻页的页码计算。横屏且不是单页模式时一屏两页（左页为奇数页），否则一屏一页；
 * 页码从 1 开始，0 或超过页数表示没有这一页。从右向左排的书（reversed）页码计算相同。
 */
public class PageIndexUtils {

    private static boolean isSpread(boolean landscape, boolean singlePage) {
        return landscape && !singlePage;
    }

    // 页码在翻页器中的位置
    public static int getPagerIndex(boolean landscape, boolean singlePage, boolean reversed, int pageCount, int page) {
        int p = Math.max(1, Math.min(page, pageCount));
        return isSpread(landscape, singlePage) ? (p - 1) / 2 : p - 1;
    }

    // 向后（next 为 true）或向前翻一次后的左页
    public static int getTurnedLeftPage(boolean next, boolean landscape, boolean singlePage, int leftPage) {
        int step = isSpread(landscape, singlePage) ? 2 : 1;
        return next ? leftPage + step : leftPage - step;
    }

    // 翻页器位置上的 {左页, 右页}
    public static int[] getSpreadPages(boolean landscape, boolean singlePage, boolean reversed, int position) {
        return isSpread(landscape, singlePage) ? new int[]{position * 2 + 1, position * 2 + 2} : new int[]{position + 1, 0};
    }

    // 页码所在一屏的 {左页, 右页}
    public static int[] getSpreadPages(boolean landscape, boolean singlePage, boolean reversed, int pageCount, int page) {
        return getSpreadPages(landscape, singlePage, reversed, getPagerIndex(landscape, singlePage, reversed, pageCount, page));
    }

    // firstSingle：双页时封面单独放在右边，之后为 {偶数页, 奇数页}
    public static int[] getSpreadPages(boolean landscape, boolean singlePage, boolean reversed, int pageCount, int page, boolean firstSingle) {
        if (!firstSingle || !isSpread(landscape, singlePage)) return getSpreadPages(landscape, singlePage, reversed, pageCount, page);
        int left = Math.max(0, Math.min(page, pageCount)) / 2 * 2;
        return new int[]{left, left + 1};
    }

    // 该页可作为一屏的左页显示
    public static boolean canShowPage(boolean landscape, boolean singlePage, boolean reversed, int pageCount, int page) {
        return page >= 1 && page <= pageCount && (!isSpread(landscape, singlePage) || page % 2 == 1);
    }

    public static boolean canTurnPage(boolean next, boolean landscape, boolean singlePage, boolean reversed, int pageCount, int leftPage) {
        return canShowPage(landscape, singlePage, reversed, pageCount, getTurnedLeftPage(next, landscape, singlePage, leftPage));
    }

    // 页码在书的范围内（可加书签、标记）
    public static boolean isPageVisible(int pageCount, int page, int categoryId) {
        return page >= 1 && page <= pageCount;
    }

    public static boolean isPageVisible(int bookId, int page, int categoryId, int pageCount) {
        return isPageVisible(pageCount, page, categoryId);
    }

    public static float[] getPanOffsets(float panX, float panY) {
        return new float[]{panX, panY};
    }
}
