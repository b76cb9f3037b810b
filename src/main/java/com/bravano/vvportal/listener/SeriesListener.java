package com.bravano.vvportal.listener;

import com.bravano.vvportal.model.Series;

/**
 * 打开系列
 */
public interface SeriesListener {
    void onSeriesClick(Series series);
}
