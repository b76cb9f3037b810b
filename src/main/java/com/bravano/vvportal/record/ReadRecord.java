package com.bravano.vvportal.record;

/**
 * 学习记录（课时播放进度等），由记录同步填入
 */
public class ReadRecord {
}
