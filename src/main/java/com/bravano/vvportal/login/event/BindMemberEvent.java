package com.bravano.vvportal.login.event;

import com.bravano.vvportal.model.BookItem2;

/**
 * 第三方账号未绑定：带着暂存的用户去绑定手机号
 */
public class BindMemberEvent {
    public BookItem2 member;

    public BindMemberEvent(BookItem2 member) {
        this.member = member;
    }
}
