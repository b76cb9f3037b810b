package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.database.helper.connection.DbConnection;

/**
 * 服务记录（会话失效时清掉）
 */
public class ServiceLinkDao {
    private static final ServiceLinkDao instance = new ServiceLinkDao();

    public static ServiceLinkDao getInstance() {
        return instance;
    }

    public void clearLinks(DbConnection db) {
        db.delete("service", null, null);
    }
}
