package com.bravano.vvportal.baby.growth;

/**
 * 宝宝信息
 */
public class BabyInfo {
    // 出生时的孕周，不足 37 周时按早产计算矫正月龄
    public int userGestationalWeeks;
    // 出生时间（毫秒）
    public long babyBirthday;
    // 宝宝性别：0 未设置，1 男，2 女
    public int babySex;

    public boolean hasGender() {
        return babySex != 0;
    }

    public boolean isBoy() {
        return babySex == 1;
    }

    // 已过出生时间（否则为孕期）
    public boolean isBorn() {
        return babyBirthday != 0 && babyBirthday <= System.currentTimeMillis();
    }
}
