package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.bean.SearchResultItem;
import java.util.List;

/**
 * 微书库搜索结果
 */
public class MicroSearchEvent {
    public boolean success;
    public int status;
    public String libraryId;
    public String keyword;
    public List<SearchResultItem> items;
    public int totalPage;
    public String type;

    public MicroSearchEvent(boolean success, int status, String libraryId, String keyword) {
        this.success = success;
        this.status = status;
        this.libraryId = libraryId;
        this.keyword = keyword;
    }
}
