package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.model.GroupMember;
import com.bravano.vvportal.database.helper.connection.EntityTable;

import java.util.List;

/**
 * 用户与班级的关系
 */
public class GroupDao {
    private final EntityTable<GroupMember> table;

    public GroupDao(EntityTable<GroupMember> table) {
        this.table = table;
    }

    public void deleteByUser(int userId) {
        table.delete("userId =?", userId);
    }

    public void insertAll(List<GroupMember> list) {
        table.insertAll(list);
    }
}
