package com.bravano.vvportal.group.bean;

/**
 * 扫码加入班级时查到的班级信息
 */
public class GroupInfoResult {
    public int status;
    public int isJoin;
    public int groupId;
    public int total;
    public String groupName;
    public String orgUserName;
}
