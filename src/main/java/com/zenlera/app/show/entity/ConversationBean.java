/*
 * Holds one message as it is kept in a room list and serialized with Gson. Only content can be
 * read back here; the other fields are set when a message is built and reach JSON through the
 * fields themselves.
 */
package com.zenlera.app.show.entity;

/**
 * One message of a conversation room.
 */
public class ConversationBean {
    private boolean receive;
    /**
     * A long here, while the conversation list keeps its time as a string.
     */
    private long receivedTime;
    private String content;
    private String imageUri;
    private String giftUrl;
    private String giftDes;
    private int giftDrawable;
    private String remoteUrl;
    /**
     * An int, so it is 0 when never set.
     */
    private int duration;

    public void setReceive(boolean receive) {
        this.receive = receive;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public void setGiftDes(String giftDes) {
        this.giftDes = giftDes;
    }

    public void setGiftDrawable(int giftDrawable) {
        this.giftDrawable = giftDrawable;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
