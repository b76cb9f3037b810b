package com.bravano.vvportal.microlib.cache.dao;


import com.bravano.vvportal.microlib.cache.MicroCache;

/**
 * 微书库各类数据的加载状态（站点库）
 */
public class MicroLibLoadDao {
    private static final MicroLibLoadDao instance = new MicroLibLoadDao();

    public static MicroLibLoadDao getInstance() {
        return instance;
    }

    public void updateLoadState(int kind, int appId, int siteId, String password, int state) {
        MicroCache.save(siteId, password, "load_" + appId, kind, state);
    }
}
