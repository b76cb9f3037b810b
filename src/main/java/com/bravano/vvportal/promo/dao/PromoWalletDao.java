package com.bravano.vvportal.promo.dao;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.EntityTable;
import com.bravano.vvportal.promo.model.PromoWallet;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * 用户的推广钱包（余额、返利、提现），每类一条，存 JSON
 */
public class PromoWalletDao {
    private static final PromoWalletDao instance = new PromoWalletDao();
    private static final Gson gson = new Gson();

    public static PromoWalletDao getInstance() {
        return instance;
    }

    static class PromoRecord {
        int userId;
        String kind;
        String json;

        PromoRecord(int userId, String kind, String json) {
            this.userId = userId;
            this.kind = kind;
            this.json = json;
        }
    }

    static void saveJson(DbConnection db, int userId, String kind, Object value) {
        new EntityTable<>(db, PromoRecord.class, "userId", "kind").insert(new PromoRecord(userId, kind, gson.toJson(value)));
    }

    // 该用户存的一类（没有时为 null）
    static <T> T loadJson(DbConnection db, int userId, String kind, Type type) {
        PromoRecord record = new EntityTable<>(db, PromoRecord.class, "userId", "kind").first("userId = ? AND kind = ?", userId, kind);
        return record == null ? null : gson.fromJson(record.json, type);
    }

    public void save(DbConnection db, PromoWallet wallet, int userId) {
        saveJson(db, userId, "wallet", wallet);
    }

    public PromoWallet load(DbConnection db, int userId) {
        return loadJson(db, userId, "wallet", PromoWallet.class);
    }
}
