package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.EntityTable;
import com.bravano.vvportal.datasource.bean.AppInfoBean.Tab;

import java.util.List;

/**
 * 应用的页面（标签）顺序（每次取到应用信息时整体替换）
 */
public class AppTabDao {
    private static final AppTabDao instance = new AppTabDao();

    public static AppTabDao getInstance() {
        return instance;
    }

    public void save(DbConnection db, List<Tab> list) {
        EntityTable<Tab> table = new EntityTable<>(db, Tab.class);
        table.delete(null);
        table.insertAll(list);
    }
}
