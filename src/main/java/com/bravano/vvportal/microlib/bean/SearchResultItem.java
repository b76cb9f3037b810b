package com.bravano.vvportal.microlib.bean;

import com.bravano.vvportal.microlib.model.ExtendField;
import java.io.Serializable;
import java.util.List;

/**
 * 微书库的条目（搜索结果、分组里的一项）；bookName 为条目名，isbn 为描述
 */
public class SearchResultItem implements Serializable {
    public int id;
    public String identifier;
    public int number;
    public String bookName;
    public String isbn;
    public int libraryId;
    public int sublibId;
    public int online;
    public int deleted;
    public long createTime;
    public long updateTime;
    public int companyId;
    public int groupId;
    public int relType;
    public int relOrder;
    public int type;
    public List<ExtendField> contents;
    public MicroLibItem intrList;
    public MixIntro intrConfig;
    public MicroLibItem wordHeadList;
    public MixIntro wordHeadConfig;
    public MicroLibItem historyList;
    public MixIntro historyConfig;
    public String signIdf;
    public String keyword;
    // 关键字高亮后的名称、描述
    public transient CharSequence highlightedBookName;
    public transient CharSequence highlightedIsbn;
    // 1 已缓存
    public int cached;

    public SearchResultItem(int id, String identifier, int number, String bookName, String isbn, int libraryId, int sublibId, int online, int deleted, long createTime, long updateTime, int companyId, int groupId, int relType, int relOrder, int type, List<ExtendField> contents, MicroLibItem intrList, MixIntro intrConfig, MicroLibItem wordHeadList, MixIntro wordHeadConfig, MicroLibItem historyList, MixIntro historyConfig, String signIdf) {
        this.id = id;
        this.identifier = identifier;
        this.number = number;
        this.bookName = bookName;
        this.isbn = isbn;
        this.libraryId = libraryId;
        this.sublibId = sublibId;
        this.online = online;
        this.deleted = deleted;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.companyId = companyId;
        this.groupId = groupId;
        this.relType = relType;
        this.relOrder = relOrder;
        this.type = type;
        this.contents = contents;
        this.intrList = intrList;
        this.intrConfig = intrConfig;
        this.wordHeadList = wordHeadList;
        this.wordHeadConfig = wordHeadConfig;
        this.historyList = historyList;
        this.historyConfig = historyConfig;
        this.signIdf = signIdf;
    }
}
