package com.bravano.vvportal.group.bean;

// SKELETON
public class GroupInfoResult {
}
