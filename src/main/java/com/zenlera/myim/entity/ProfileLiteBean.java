package com.zenlera.myim.entity;

/**
 * A user's id, name and icon, as the user info cache keeps them.
 */
public class ProfileLiteBean {
    private int userId;
    private String userName;
    private String userIcon;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }
}
