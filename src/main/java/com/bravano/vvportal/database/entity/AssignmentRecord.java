package com.bravano.vvportal.database.entity;

/**
 * 完成的任务，待报给服务器领取积分
 */
public class AssignmentRecord {
    public int userId;
    public int assignmentId;
    public int assignmentBp;
}
