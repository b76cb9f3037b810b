package com.bravano.vvportal.multimedia.player;

/**
 * 课程目录中的一行（分类或课时）
 */
public class MediaLayoutInfo {
    // 排列方式：1 横排，2 竖排，其他默认
    public int mode;
}
