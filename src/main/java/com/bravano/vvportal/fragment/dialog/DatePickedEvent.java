package com.bravano.vvportal.fragment.dialog;

/**
 * 生日选定；type 为打开选择框的页面（1 个人资料）
 */
public class DatePickedEvent {
    public final int type;
    public final java.util.Date date;

    public DatePickedEvent(int type, java.util.Date date) {
        this.type = type;
        this.date = date;
    }
}
