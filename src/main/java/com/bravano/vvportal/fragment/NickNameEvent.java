package com.bravano.vvportal.fragment;

/**
 * 编辑框确定：type 为编辑的内容（1 昵称、3 学号、4 姓名），field 为要修改的资料项
 */
public class NickNameEvent {
    public final int type;
    public final int field;
    public final String content;

    public NickNameEvent(int type, int field, String content) {
        this.type = type;
        this.field = field;
        this.content = content;
    }
}
