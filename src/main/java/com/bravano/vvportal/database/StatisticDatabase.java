package com.bravano.vvportal.database;

import android.content.Context;

import com.bravano.vvportal.statistic.domain.StatisticDomain;
import com.bravano.vvportal.statistic.domain.StatisticDomainDao;


import com.bravano.vvportal.database.helper.connection.EntityDatabase;

/**
 * 统计服务地址
 */
public class StatisticDatabase extends EntityDatabase {
    private static StatisticDatabase instance;

    private final StatisticDomainDao statisticDomainDao = new StatisticDomainDao(table(StatisticDomain.class, "type"));

    private StatisticDatabase(Context context) {
        super(context, "statistic.db");
    }

    public static synchronized StatisticDatabase getInstance(Context context) {
        if (instance == null || instance.isStale()) {
            instance = new StatisticDatabase(context);
        }
        return instance;
    }

    public StatisticDomainDao statisticDomainDao() {
        return statisticDomainDao;
    }
}
