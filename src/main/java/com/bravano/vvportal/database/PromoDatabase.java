package com.bravano.vvportal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.promo.model.PromoAction;
import com.bravano.vvportal.promo.model.PromoDetail;
import com.google.gson.Gson;

/**
 * 推广信息库：每个应用、机构各存一份最近扫到的推广区域与分销信息
 */
public class PromoDatabase extends SQLiteOpenHelper {
    private static PromoDatabase instance;

    private final PromoDao<PromoAction> promoActionDao = new PromoDao<>("promo_action", PromoAction.class);
    private final PromoDao<PromoDetail> promoDetailDao = new PromoDao<>("promo_detail", PromoDetail.class);

    private PromoDatabase(Context context) {
        super(context, "promo.db", null, 1);
    }

    public static synchronized PromoDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new PromoDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public PromoDao<PromoAction> promoActionDao() {
        return promoActionDao;
    }

    public PromoDao<PromoDetail> promoDetailDao() {
        return promoDetailDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{"promo_action", "promo_detail"}) {
            db.execSQL("CREATE TABLE " + table + "(app_id INTEGER, company_id INTEGER, json TEXT, PRIMARY KEY(app_id, company_id))");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public class PromoDao<T> {
        private final String table;
        private final Class<T> type;

        PromoDao(String table, Class<T> type) {
            this.table = table;
            this.type = type;
        }

        // 按当前应用与机构保存，替换旧的
        public void insert(T item) {
            ContentValues values = new ContentValues();
            values.put("app_id", 1536815751);
            values.put("company_id", AppConfig.companyId);
            values.put("json", new Gson().toJson(item));
            getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        public T query(int appId, int companyId) {
            try (Cursor cursor = getReadableDatabase().query(table, new String[]{"json"}, "app_id =? AND company_id =?",
                    new String[]{String.valueOf(appId), String.valueOf(companyId)}, null, null, null)) {
                return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), type) : null;
            }
        }
    }
}
