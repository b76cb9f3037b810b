package com.bravano.vvportal.promo.dao;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.promo.model.CashRecord;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户推广钱包的提现记录
 */
public class CashRecordDao {
    private static final CashRecordDao instance = new CashRecordDao();

    public static CashRecordDao getInstance() {
        return instance;
    }

    public void save(DbConnection db, List<CashRecord> records, int userId) {
        PromoWalletDao.saveJson(db, userId, "cash", records);
    }

    public List<CashRecord> load(DbConnection db, int userId) {
        List<CashRecord> records = PromoWalletDao.loadJson(db, userId, "cash", new TypeToken<List<CashRecord>>() {
        }.getType());
        return records == null ? new ArrayList<>() : records;
    }
}
