package com.bravano.vvportal.promo.dao;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.EntityTable;
import com.bravano.vvportal.promo.model.PromoRequest;
import com.google.gson.Gson;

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

    public void save(DbConnection db, PromoRequest wallet, int userId) {
        saveJson(db, userId, "wallet", wallet);
    }
}
