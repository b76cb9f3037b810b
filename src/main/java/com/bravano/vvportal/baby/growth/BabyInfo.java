package com.bravano.vvportal.baby.growth;

/**
 * 宝宝信息
 */
public class BabyInfo {
    public int userId;
    // 阶段（孕期/已出生）与预产期（毫秒）
    public int userStage;
    public long userDueDate;
    // 出生时的孕周，不足 37 周时按早产计算矫正月龄
    public int userGestationalWeeks;
    public int babySex;
    // 出生时间（毫秒）
    public long babyBirthday;
    public String babyName;
    public String babyBloodType;
    private String babyRareDisease;
    // 最近一次生长记录
    public BabyGrowthRecord latestRecord;

    public BabyInfo(int userId, int userStage, long userDueDate, int userGestationalWeeks, int babySex, long babyBirthday,
                    String babyName, String babyBloodType, String babyRareDisease, BabyGrowthRecord latestRecord) {
        this.userId = userId;
        this.userStage = userStage;
        this.userDueDate = userDueDate;
        this.userGestationalWeeks = userGestationalWeeks;
        this.babySex = babySex;
        this.babyBirthday = babyBirthday;
        this.babyName = babyName;
        this.babyBloodType = babyBloodType;
        this.babyRareDisease = babyRareDisease;
        this.latestRecord = latestRecord;
    }

    public String getBabyRareDisease() {
        return babyRareDisease;
    }

    public void setRareDisease(String babyRareDisease) {
        this.babyRareDisease = babyRareDisease;
    }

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
