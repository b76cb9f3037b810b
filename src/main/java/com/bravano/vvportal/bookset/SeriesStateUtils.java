package com.bravano.vvportal.bookset;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;

/**
 * 系列（课程）的下载状态由其中各本书的状态合成
 */
public class SeriesStateUtils {

    /**
     * 系列里一本书的状态变了（bookState 为 0 时只是进度变化）：返回系列新的 {状态, 进度}，书不在系列里时为 null。
     * 全部下完为 3，有在下载的为 1，否则保持 seriesState；进度为下完的书所占百分比
     */
    public static int[] updateSeriesState(Series series, int bookId, int bookState, int seriesState) {
        if (series.books == null) return null;
        BookItem changed = null;
        int done = 0;
        boolean downloading = false;
        for (BookItem book : series.books) {
            if (book.id == bookId) {
                changed = book;
                if (bookState != 0) book.downloadStatus = bookState;
            }
            if (book.downloadStatus == 3) done++;
            if (book.downloadStatus == 1) downloading = true;
        }
        if (changed == null) return null;
        int total = series.books.size();
        int state = done == total ? 3 : downloading ? 1 : seriesState;
        return new int[]{state, done * 100 / total};
    }
}
