package com.bravano.vvportal.microlib.cache.dao;

import com.bravano.vvportal.microlib.model.MicroLibKindGroup;

import java.util.List;

import com.bravano.vvportal.microlib.cache.MicroCache;

/**
 * 微书库的分类体系（站点库）
 */
public class MicroLibKindDao {
    private static final MicroLibKindDao instance = new MicroLibKindDao();

    public static MicroLibKindDao getInstance() {
        return instance;
    }

    public void save(int siteId, String password, List<MicroLibKindGroup> groups) {
        MicroCache.save(siteId, password, "kind", siteId, groups);
    }
}
