package com.bravano.vvportal.microlib.cache.store;

import com.bravano.vvportal.microlib.bean.MicroPage;

import java.util.List;

import com.bravano.vvportal.microlib.cache.MicroCache;

/**
 * 微书库的页面列表（站点库）
 */
public class MicroPageCache {
    private static final MicroPageCache instance = new MicroPageCache();

    public static MicroPageCache getInstance() {
        return instance;
    }

    public void savePages(int siteId, String password, List<MicroPage> pages) {
        MicroCache.save(siteId, password, "pages", siteId, pages);
    }
}
