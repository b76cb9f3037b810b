package com.bravano.vvportal.microlib.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 微书库条目的一段文字列表；或一次搜索的结果
 */
public class MicroLibItem implements Serializable {
    public int section;
    public ArrayList<String> values;
    public boolean success;
    public List<SearchResultItem> items;
    public int totalPage;

    public MicroLibItem(int section, ArrayList<String> values) {
        this.section = section;
        this.values = values;
    }

    public MicroLibItem(boolean success, List<SearchResultItem> items, int totalPage) {
        this.success = success;
        this.items = items;
        this.totalPage = totalPage;
    }
}
