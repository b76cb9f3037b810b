package com.bravano.vvportal.database.entity;

/**
 * 图书在某频道里的封面（手机、平板）
 */
public class CoverInfo {
    public String phone;
    public String pad;

    public CoverInfo(String phone, String pad) {
        this.phone = phone;
        this.pad = pad;
    }
}
