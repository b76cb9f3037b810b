package com.bravano.vvportal.dict.main.data.bean;

/**
 * 服务器时间与本机时间的对照（毫秒）
 */
public class ServerTimeOffset {
    public long serverTime;
    public long localTime;

    public ServerTimeOffset(long serverTime, long localTime) {
        this.serverTime = serverTime;
        this.localTime = localTime;
    }
}
