package com.bravano.vvportal.reader.core.state;

import com.bravano.vvportal.reader.page.state.ReaderPageState;

/**
 * 上下翻页阅读的状态：当前页、第二页、阅读到的页、屏幕与显示高度
 */
public class ViewerState extends ReaderPageState {
    public int currentPage = 1;
    public int secondPage;
    public int readPage = 1;
    public boolean landscape;
    public float screenHeight;
    public float displayHeight;
    public float minZoom = 1f;
    public float maxZoom = 1f;
    public boolean audioProgressShowing;

    public void setZoomValues(float[] values) {
        minZoom = values[0];
        maxZoom = values[1];
    }
}
