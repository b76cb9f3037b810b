package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.database.entity.AdPositionEntity;
import com.bravano.vvportal.database.helper.connection.EntityTable;

import java.util.List;

/**
 * 广告出现的位置
 */
public class AdPositionDao {
    private final EntityTable<AdPositionEntity> table;

    public AdPositionDao(EntityTable<AdPositionEntity> table) {
        this.table = table;
    }

    public void clearAds(int infoType, int infoItemId) {
        table.delete("infoType =? AND infoItemId =?", infoType, infoItemId);
    }

    public void insertAll(List<AdPositionEntity> list) {
        table.insertAll(list);
    }
}
