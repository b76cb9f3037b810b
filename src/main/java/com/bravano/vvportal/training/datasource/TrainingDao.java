package com.bravano.vvportal.training.datasource;

import com.bravano.vvportal.database.helper.connection.EntityTable;

import java.util.List;

/**
 * 用户在各机构的培训
 */
public class TrainingDao {
    private final EntityTable<TrainingBean> table;

    public TrainingDao(EntityTable<TrainingBean> table) {
        this.table = table;
    }

    public void delAll(int memberId, int enterpriseId) {
        table.delete("memberId =? AND enterpriseId =?", memberId, enterpriseId);
    }

    public void insertAll(List<TrainingBean> list) {
        table.insertAll(list);
    }

    public List<TrainingBean> findAll(int memberId, int enterpriseId) {
        return table.query("memberId =? AND enterpriseId =?", memberId, enterpriseId);
    }
}
