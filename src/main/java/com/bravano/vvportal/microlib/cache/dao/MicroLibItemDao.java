package com.bravano.vvportal.microlib.cache.dao;

import com.bravano.vvportal.microlib.bean.SearchResultItem;

import java.util.List;

import com.bravano.vvportal.microlib.cache.MicroCache;

/**
 * 分组里的微书库条目（站点库）
 */
public class MicroLibItemDao {
    private static final MicroLibItemDao instance = new MicroLibItemDao();

    public static MicroLibItemDao getInstance() {
        return instance;
    }

    public void insert(int siteId, String password, List<SearchResultItem> items) {
        MicroCache.save(siteId, password, "items", siteId, items);
    }
}
