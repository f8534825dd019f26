/*
 * Wraps a room's message list so that Gson reads and writes it under the key conversationList.
 */
package com.zenlera.app.show.entity;

import java.util.List;

/**
 * A room's messages, stored as JSON.
 */
public class RoomConversationList {
    /**
     * Gson leaves this null when the key is missing from the JSON.
     */
    private List<ConversationBean> conversationList;

    public List<ConversationBean> getConversationList() {
        return conversationList;
    }

    public void setConversationList(List<ConversationBean> conversationList) {
        this.conversationList = conversationList;
    }
}
