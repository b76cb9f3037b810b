package com.bravano.vvportal.microlib.data.dao;


import com.bravano.vvportal.microlib.cache.MicroCache;

/**
 * 微书库频道的分类（站点库）
 */
public class MicroLibChannelDao {
    private static final MicroLibChannelDao instance = new MicroLibChannelDao();

    public static MicroLibChannelDao getInstance() {
        return instance;
    }

    public void saveChannel(int siteId, int appId, int categoryId, String categoryName, int pageId) {
        MicroCache.save(siteId, String.valueOf(appId), "category", categoryId, new Object[]{categoryName, pageId});
    }
}
