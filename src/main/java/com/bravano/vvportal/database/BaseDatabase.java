package com.bravano.vvportal.database;

import android.content.Context;

import com.bravano.vvportal.database.dao.OrgDao;
import com.bravano.vvportal.database.helper.connection.EntityDatabase;
import com.bravano.vvportal.datasource.bean.OrgBean;
import com.bravano.vvportal.datasource.bean.SyncState;
import com.bravano.vvportal.training.datasource.TrainingBean;
import com.bravano.vvportal.training.datasource.TrainingDao;

/**
 * 用户的机构、培训及其同步时间
 */
public class BaseDatabase extends EntityDatabase {
    private static BaseDatabase instance;

    private final SyncStateDao syncStateDao = new SyncStateDao(table(SyncState.class, "memberId", "type"));
    private final TrainingDao trainingDao = new TrainingDao(table(TrainingBean.class, "memberId", "trainingId"));
    private final OrgDao orgDao = new OrgDao(table(OrgBean.class, "memberId", "orgId"));

    private BaseDatabase(Context context) {
        super(context, "base.db");
    }

    public static synchronized BaseDatabase getInstance(Context context) {
        if (instance == null || instance.isStale()) {
            instance = new BaseDatabase(context);
        }
        return instance;
    }

    public SyncStateDao syncStateDao() {
        return syncStateDao;
    }

    public TrainingDao trainingDao() {
        return trainingDao;
    }

    public OrgDao orgDao() {
        return orgDao;
    }
}
