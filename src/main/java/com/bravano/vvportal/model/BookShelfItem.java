package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * 系列详情的结果：系列、书架链接 id、图书总数、接口状态
 */
public class BookShelfItem implements Serializable {
    public Series series;
    public int linkId;
    public Integer totalCount;
    public int status;

    public BookShelfItem(Series series, int linkId, Integer totalCount, int status) {
        this.series = series;
        this.linkId = linkId;
        this.totalCount = totalCount;
        this.status = status;
    }
}
