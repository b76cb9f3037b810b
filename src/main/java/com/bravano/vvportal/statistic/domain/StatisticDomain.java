package com.bravano.vvportal.statistic.domain;

/**
 * 统计（1）与学习记录（2）的服务地址
 */
public class StatisticDomain {
    public int type;
    public long time;
    public String domain;
    public String sd;

    public StatisticDomain(int type, long time, String domain, String sd) {
        this.type = type;
        this.time = time;
        this.domain = domain;
        this.sd = sd;
    }
}
