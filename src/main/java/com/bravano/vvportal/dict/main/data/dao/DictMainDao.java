package com.bravano.vvportal.dict.main.data.dao;

import com.bravano.vvportal.database.helper.connection.EntityTable;
import com.bravano.vvportal.dict.main.data.bean.DictBook;

/**
 * 保存的字典主书
 */
public class DictMainDao {
    private final EntityTable<DictBook> table;

    public DictMainDao(EntityTable<DictBook> table) {
        this.table = table;
    }

    public DictBook get() {
        return table.first(null);
    }
}
