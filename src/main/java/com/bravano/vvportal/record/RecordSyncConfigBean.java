package com.bravano.vvportal.record;

/**
 * 阅读记录的上传、拉取设置
 */
public class RecordSyncConfigBean {
    public int sendStatus;
    public int sendType;
    public int sendBound;
    public int pullStatus;
    public int pullType;
    public int pullBound;

    public RecordSyncConfigBean(int sendStatus, int sendType, int sendBound, int pullStatus, int pullType, int pullBound) {
        this.sendStatus = sendStatus;
        this.sendType = sendType;
        this.sendBound = sendBound;
        this.pullStatus = pullStatus;
        this.pullType = pullType;
        this.pullBound = pullBound;
    }
}
