package com.bravano.vvportal.microlib.cache;

import android.util.SparseArray;

/**
 * 各站点的微书库数据库
 */
public class DbManager {
    private static final DbManager instance = new DbManager();
    private final SparseArray<DbSession> sessions = new SparseArray<>();

    public static DbManager getInstance() {
        return instance;
    }

    public synchronized DbSession get(int siteId) {
        DbSession session = sessions.get(siteId);
        if (session == null) {
            session = new DbSession(siteId);
            sessions.put(siteId, session);
        }
        return session;
    }
}
