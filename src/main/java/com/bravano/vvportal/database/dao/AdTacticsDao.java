package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.database.entity.AdTactics;
import com.bravano.vvportal.database.helper.connection.EntityTable;


/**
 * 广告策略
 */
public class AdTacticsDao {
    private final EntityTable<AdTactics> table;

    public AdTacticsDao(EntityTable<AdTactics> table) {
        this.table = table;
    }

    public void insert(AdTactics tactics) {
        table.insert(tactics);
    }
}
