package com.bravano.vvportal.microlib.bean;

/**
 * 微书库的一页（按 pageOrder 排序）
 */
public class MicroPage implements Comparable<MicroPage> {
    public int pageId;
    public String pageName;
    public String pageNameEn;
    public int pageOrder;
    public int pageDisplay;
    public int pageType;
    public int companyId;
    public int libraryId;

    public MicroPage(int pageId, String pageName, String pageNameEn, int pageOrder, int pageDisplay, int pageType, int companyId, int libraryId) {
        this.pageId = pageId;
        this.pageName = pageName;
        this.pageNameEn = pageNameEn;
        this.pageOrder = pageOrder;
        this.pageDisplay = pageDisplay;
        this.pageType = pageType;
        this.companyId = companyId;
        this.libraryId = libraryId;
    }

    @Override
    public int compareTo(MicroPage o) {
        return Integer.compare(pageOrder, o.pageOrder);
    }
}
