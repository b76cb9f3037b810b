package com.bravano.vvportal.fragment.dialog;

/**
 * 地区选定；type 为打开选择框的页面（1 个人资料）
 */
public class ProvincePickedEvent {
    public final int type;
    public final String province;

    public ProvincePickedEvent(int type, String province) {
        this.type = type;
        this.province = province;
    }
}
