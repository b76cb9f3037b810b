package com.bravano.vvportal.baby.growth;

/**
 * 宝宝信息
 */
public class BabyInfo {
    // 出生时的孕周，不足 37 周时按早产计算矫正月龄
    public int userGestationalWeeks;
    // 出生时间（毫秒）
    public long babyBirthday;
}
