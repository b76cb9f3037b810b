package com.bravano.vvportal.database.dao.sqlite;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.EntityTable;
import com.bravano.vvportal.datasource.bean.AppInfoBean.MenuEntry;

import java.util.List;

/**
 * 应用的菜单项（每次取到应用信息时整体替换）
 */
public class MenuEntryDao {
    private static final MenuEntryDao instance = new MenuEntryDao();

    public static MenuEntryDao getInstance() {
        return instance;
    }

    public void save(DbConnection db, List<MenuEntry> list) {
        EntityTable<MenuEntry> table = new EntityTable<>(db, MenuEntry.class);
        table.delete(null);
        table.insertAll(list);
    }
}
