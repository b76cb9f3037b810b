package com.bravano.vvportal.model;

/**
 * 用户加入了哪个班级
 */
public class GroupMember {
    public int userId;
    public int groupId;

    public GroupMember(int userId, int groupId) {
        this.userId = userId;
        this.groupId = groupId;
    }
}
