package com.bravano.vvportal.reader.page.link.model;

import java.util.ArrayList;

/**
 * 一页上的全部链接
 */
public class LinkPageData {
    public final int page;
    public final ArrayList<LinkItem> links = new ArrayList<>();

    public LinkPageData(int page) {
        this.page = page;
    }
}
