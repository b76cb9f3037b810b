package com.bravano.vvportal.database;

import android.content.Context;

import com.bravano.vvportal.database.dao.AdEntityDao;
import com.bravano.vvportal.database.dao.AdPositionDao;
import com.bravano.vvportal.database.dao.AdTacticsDao;
import com.bravano.vvportal.database.entity.AdEntity;
import com.bravano.vvportal.database.entity.AdPositionEntity;
import com.bravano.vvportal.database.entity.AdTactics;
import com.bravano.vvportal.database.helper.connection.EntityDatabase;

/**
 * 广告图、广告位置与策略
 */
public class ADDatabase extends EntityDatabase {
    private static ADDatabase instance;

    private final AdEntityDao adEntityDao = new AdEntityDao(table(AdEntity.class, "id"));
    private final AdPositionDao adPositionDao = new AdPositionDao(table(AdPositionEntity.class, "id", "infoType", "infoItemId"));
    private final AdTacticsDao adTacticsDao = new AdTacticsDao(table(AdTactics.class, "infoType", "infoItemId"));

    private ADDatabase(Context context) {
        super(context, "ad.db");
    }

    public static synchronized ADDatabase getInstance(Context context) {
        if (instance == null || instance.isStale()) {
            instance = new ADDatabase(context);
        }
        return instance;
    }

    public AdEntityDao adEntityDao() {
        return adEntityDao;
    }

    public AdPositionDao adPositionDao() {
        return adPositionDao;
    }

    public AdTacticsDao adTacticsDao() {
        return adTacticsDao;
    }
}
