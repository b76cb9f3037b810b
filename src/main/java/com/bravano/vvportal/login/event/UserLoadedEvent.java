package com.bravano.vvportal.login.event;

import com.bravano.vvportal.model.BookItem2;

/**
 * 登录成功但还需下一步（如补全资料）
 */
public class UserLoadedEvent {
    public BookItem2 user;

    public UserLoadedEvent(BookItem2 user) {
        this.user = user;
    }
}
