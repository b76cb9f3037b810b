package com.bravano.vvportal.microlib.cache.store;


import com.bravano.vvportal.microlib.cache.MicroCache;

/**
 * 微书库分组页的位置（站点库）
 */
public class MicroLibCache {
    private static final MicroLibCache instance = new MicroLibCache();

    public static MicroLibCache getInstance() {
        return instance;
    }

    public void savePageInfo(int groupId, int pageId, int siteId, String password, int libraryId) {
        MicroCache.save(siteId, password, "page_info", pageId, new int[]{groupId, libraryId});
    }
}
