/*
 * Holds an incoming message's text, media fields and sender as Gson fills them from JSON. There
 * are only getters, so the values come only from parsing.
 */
package com.zenlera.myim.entity;

/**
 * An IM message as it arrives (read from JSON with Gson), with its sender.
 */
public class SimpleMessage {
    private String content;
    private String imageUri;
    private String giftUrl;
    private String giftDes;
    /**
     * The int fields read 0 when their keys are absent from the JSON.
     */
    private int giftDrawable;
    private String remoteUrl;
    private int duration;
    /**
     * Null when the JSON has no user object.
     */
    private User user;

    public String getContent() {
        return content;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public String getGiftDes() {
        return giftDes;
    }

    public int getGiftDrawable() {
        return giftDrawable;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public int getDuration() {
        return duration;
    }

    public User getUser() {
        return user;
    }

    /**
     * The sender. Its id is a string here, while AccountBean's id is an int.
     */
    public static class User {
        private String id;
        private String name;
        private String icon;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
