package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.model.GroupBookLink;
import com.bravano.vvportal.database.helper.connection.EntityTable;

import java.util.List;

/**
 * 班级与书的关系
 */
public class GroupBookDao {
    private final EntityTable<GroupBookLink> table;

    public GroupBookDao(EntityTable<GroupBookLink> table) {
        this.table = table;
    }

    public void deleteByGroupIds(List<Integer> groupIds) {
        table.delete("groupId IN (" + android.text.TextUtils.join(",", groupIds) + ")");
    }

    public void insertAll(List<GroupBookLink> list) {
        table.insertAll(list);
    }
}
