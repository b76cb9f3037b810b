package com.bravano.vvportal.model;

/**
 * 下载进度与状态
 */
public class ProgressInfo {
    public int value;
    public int status;

    public ProgressInfo(int value, int status) {
        this.value = value;
        this.status = status;
    }
}
