package com.bravano.vvportal.helper;

import com.bravano.vvportal.viewer.book.data.MenuData;

/**
 * 书签、统计针对的当前页：单页时为显示的页，双页时为左页（左页空白时为右页）
 */
public class PageResolver {

    public static int resolvePage(boolean singlePageMode, MenuData state) {
        if (singlePageMode) return state.shownPage;
        return state.leftPage > 0 ? state.leftPage : state.rightPage;
    }
}
