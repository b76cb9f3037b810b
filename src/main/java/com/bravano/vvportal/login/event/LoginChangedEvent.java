package com.bravano.vvportal.login.event;

/**
 * 登录用户变了；setRead 时消息标为已读
 */
public class LoginChangedEvent {
    public boolean setRead;

    public LoginChangedEvent(boolean setRead) {
        this.setRead = setRead;
    }
}
