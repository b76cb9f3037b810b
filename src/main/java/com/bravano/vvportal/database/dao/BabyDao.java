package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.baby.growth.BabyInfo;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.EntityTable;

/**
 * 宝宝信息（书籍库，每个用户一条）
 */
public class BabyDao {
    private static final BabyDao instance = new BabyDao();

    public static BabyDao getInstance() {
        return instance;
    }

    static class Baby {
        int userId;
        int userStage;
        long userDueDate;
        int userGestationalWeeks;
        int babySex;
        long babyBirthday;
        String babyName;
        String babyBloodType;
        String babyRareDisease;

        Baby(BabyInfo b) {
            userId = b.userId;
            userStage = b.userStage;
            userDueDate = b.userDueDate;
            userGestationalWeeks = b.userGestationalWeeks;
            babySex = b.babySex;
            babyBirthday = b.babyBirthday;
            babyName = b.babyName;
            babyBloodType = b.babyBloodType;
            babyRareDisease = b.getBabyRareDisease();
        }
    }

    public void save(DbConnection db, BabyInfo babyInfo) {
        if (babyInfo != null) new EntityTable<>(db, Baby.class, "userId").insert(new Baby(babyInfo));
    }
}
