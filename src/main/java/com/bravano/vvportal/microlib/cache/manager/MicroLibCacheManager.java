package com.bravano.vvportal.microlib.cache.manager;


import com.bravano.vvportal.microlib.cache.MicroCache;

/**
 * 微书库条目的离线缓存
 */
public class MicroLibCacheManager {
    private static final MicroLibCacheManager instance = new MicroLibCacheManager();

    public static MicroLibCacheManager getInstance() {
        return instance;
    }

    // 记下条目所在的分组与关键字，返回是否已缓存
    public boolean saveItems(int siteId, String password, int currentGroupId, int targetGroupId, String keyword) {
        MicroCache.save(siteId, password, "item_groups", targetGroupId, new Object[]{currentGroupId, keyword});
        return true;
    }
}
