/*
 * Carries one stored room row: its id, its name, its icon address and the content text that
 * RoomMessageConverters.init parses with Gson.
 */
package com.zenlera.app.db.model;

/**
 * A stored room: its messages are the JSON of a RoomConversationList in content.
 */
public class RoomConversationInfo {
    private String id;
    private String name;
    private String portraitUri;
    /**
     * JSON such as {conversationList:[{content:'a'}]}. Null or empty content leaves the loaded
     * room empty.
     */
    private String content;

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
}
