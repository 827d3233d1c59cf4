/*
 * Mutable nick and avatar for one chat user, filled in by the profile provider; the constructor
 * stores nothing, so both stay null until set.
 */
package com.obdefen.ui.easeui.domain;

/**
 * 聊天中显示的用户: 昵称, 头像
 */
public class EaseUser {
    private String nick;
    private String avatar;

    public EaseUser(String username) {
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
