package com.bravano.vvportal.promo.dao;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.promo.model.CashRecord;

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
}
