package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.database.entity.AdEntity;
import com.bravano.vvportal.database.helper.connection.EntityTable;

import java.util.List;

/**
 * 广告图
 */
public class AdEntityDao {
    private final EntityTable<AdEntity> table;

    public AdEntityDao(EntityTable<AdEntity> table) {
        this.table = table;
    }

    public void insertAll(List<AdEntity> list) {
        table.insertAll(list);
    }
}
