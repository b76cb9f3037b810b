package com.bravano.vvportal.statistic.domain;


import com.bravano.vvportal.database.helper.connection.EntityTable;


/**
 * 统计服务地址（每类一条）
 */
public class StatisticDomainDao {
    private final EntityTable<StatisticDomain> table;

    public StatisticDomainDao(EntityTable<StatisticDomain> table) {
        this.table = table;
    }

    public void insert(StatisticDomain domain) {
        table.insert(domain);
    }
}
