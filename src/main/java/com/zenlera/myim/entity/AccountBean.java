package com.zenlera.myim.entity;

/**
 * A user's account, as the visitor page gives it and as sign-in keeps it in UserConfig.
 */
public class AccountBean {
    private int id;
    private String nickname;
    private String avatar;

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
