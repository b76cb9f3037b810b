package com.bravano.vvportal.record;

import android.text.TextUtils;

import com.bravano.vvportal.database.helper.connection.EntityTable;

import java.util.List;

/**
 * 与服务器同步的学习记录（每课一条）
 */
public class ReadRecordDao {
    private final EntityTable<ReadRecord> table;

    ReadRecordDao(EntityTable<ReadRecord> table) {
        this.table = table;
    }

    public ReadRecord findRecord(int userId, int bookId, int lessonId) {
        return table.first("userId =? AND bookId =? AND lessonId =?", userId, bookId, lessonId);
    }

    public void insertAll(List<ReadRecord> list) {
        table.insertAll(list);
    }

    public List<ReadRecord> findRecords(int userId, List<Integer> bookIds) {
        return table.query("userId =? AND bookId IN (" + TextUtils.join(",", bookIds) + ")", userId);
    }
}
