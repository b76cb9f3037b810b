package com.bravano.vvportal.fragment.dialog;

/**
 * 性别选定（1 男、2 女）；type 为打开选择框的页面（1 个人资料）
 */
public class GenderPickedEvent {
    public final int type;
    public final int gender;

    public GenderPickedEvent(int type, int gender) {
        this.type = type;
        this.gender = gender;
    }
}
