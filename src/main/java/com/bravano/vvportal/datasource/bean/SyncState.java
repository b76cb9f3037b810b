package com.bravano.vvportal.datasource.bean;

/**
 * 用户某类数据（1 机构列表，2 培训列表）上次从服务器同步的时间（毫秒）
 */
public class SyncState {
    public int type;
    public long time;
    public int memberId;

    public SyncState(int type, long time, int memberId) {
        this.type = type;
        this.time = time;
        this.memberId = memberId;
    }

    // 超过一天需重新同步
    public boolean shouldSync() {
        return System.currentTimeMillis() - time > 24 * 3600 * 1000L;
    }

    // 超过一个月需重新同步
    public boolean isExpired() {
        return System.currentTimeMillis() - time > 30 * 24 * 3600 * 1000L;
    }
}
