/*
 * Carries one conversation list row between the table and its callers, with every value kept as a
 * string, including the time and the unread count.
 */
package com.zenlera.app.db.model;

/**
 * A row of the conversation list: the last message of a conversation and its unread count.
 */
public class LastConversationInfo {
    private String id;
    private String name;
    private String portraitUri;
    private String content;
    /**
     * A number kept as text. The table sorts by it after casting it to an integer.
     */
    private String receivedTime;
    /**
     * A new object counts "0" unread until set. A row read from the table overwrites this with the
     * stored value, which may be null.
     */
    private String unreadMessageCount = "0";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(String receivedTime) {
        this.receivedTime = receivedTime;
    }

    public String getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(String unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }
}
