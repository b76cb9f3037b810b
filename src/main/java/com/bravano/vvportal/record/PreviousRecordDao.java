package com.bravano.vvportal.record;

import android.text.TextUtils;

import com.bravano.vvportal.database.helper.connection.EntityTable;

import java.util.List;

/**
 * 与服务器同步的上次阅读位置（每本书一条）
 */
public class PreviousRecordDao {
    private final EntityTable<PreviousRecord> table;

    PreviousRecordDao(EntityTable<PreviousRecord> table) {
        this.table = table;
    }

    public PreviousRecord findRecord(int userId, int bookId) {
        return table.first("userId =? AND bookId =?", userId, bookId);
    }

    public void insertAll(List<PreviousRecord> list) {
        table.insertAll(list);
    }

    public List<PreviousRecord> findRecords(int userId, List<Integer> bookIds) {
        return table.query("userId =? AND bookId IN (" + TextUtils.join(",", bookIds) + ")", userId);
    }
}
