package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.baby.growth.BabyGrowthRecord;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.EntityTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝宝的生长记录（书籍库）
 */
public class GrowthRecordDao {
    private static final GrowthRecordDao instance = new GrowthRecordDao();

    public static GrowthRecordDao getInstance() {
        return instance;
    }

    static class GrowthRecord {
        int id;
        int userId;
        double weight;
        double height;
        double head;
        long timestamp;

        GrowthRecord(BabyGrowthRecord r) {
            id = r.id;
            userId = r.type;
            weight = r.weight;
            height = r.height;
            head = r.head;
            timestamp = r.timestamp;
        }
    }

    private EntityTable<GrowthRecord> table(DbConnection db) {
        return new EntityTable<>(db, GrowthRecord.class, "id");
    }

    public void insert(DbConnection db, BabyGrowthRecord record) {
        table(db).insert(new GrowthRecord(record));
    }

    public void update(DbConnection db, BabyGrowthRecord record) {
        insert(db, record);
    }

    public void saveRecord(DbConnection db, BabyGrowthRecord record) {
        insert(db, record);
    }

    // 服务器的全部记录：替换本地的
    public void save(DbConnection db, List<BabyGrowthRecord> records) {
        table(db).delete(null);
        for (BabyGrowthRecord record : records) insert(db, record);
    }

    public List<BabyGrowthRecord> queryAll(DbConnection db) {
        List<BabyGrowthRecord> list = new ArrayList<>();
        for (GrowthRecord r : table(db).query("1 ORDER BY timestamp DESC")) {
            list.add(new BabyGrowthRecord(r.id, r.userId, r.weight, r.height, r.head, r.timestamp));
        }
        return list;
    }
}
