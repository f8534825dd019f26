/*
 * Reads and writes rows of the conversation list table through the handle it was built with, and
 * stores every column as text. Inserts replace a row with the same id, and each update method sets
 * one column of one row by id. All reads go through one query helper that maps cursor columns, in
 * COLUMNS order, onto LastConversationInfo.
 */
package com.zenlera.app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlera.app.db.model.LastConversationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list table.
 */
public class LastConversationDao {
    public static final String TABLE = "last_conversation";
    /**
     * Must stay in this order, because query reads cursor columns by index 0 to 5.
     */
    private static final String[] COLUMNS = {"id", "name", "portraitUri", "content", "receivedTime", "unreadMessageCount"};
    private final SQLiteDatabase db;

    public LastConversationDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * All conversations, newest received first.
     */
    public List<LastConversationInfo> getLastConversations() {
        // receivedTime is text, so it is cast before sorting. As strings "999" would sort above
        // "1000"; as integers 1000 comes first.
        return query(null, null, "CAST(receivedTime AS INTEGER) DESC");
    }

    public LastConversationInfo getLastConversationInfoByIdSync(String id) {
        List<LastConversationInfo> list = query("id = ?", new String[]{id}, null);
        // id is the primary key, so at most one row matches. Returns null when none does.
        return list.isEmpty() ? null : list.get(0);
    }

    public void insertLastConversationInfo(LastConversationInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("name", info.getName());
        values.put("portraitUri", info.getPortraitUri());
        values.put("content", info.getContent());
        values.put("receivedTime", info.getReceivedTime());
        values.put("unreadMessageCount", info.getUnreadMessageCount());
        // Replaces the whole row for an existing id, so this both creates and overwrites. A null
        // field stores NULL.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteLastConversation(String id) {
        db.delete(TABLE, "id = ?", new String[]{id});
    }

    public void updateUnreadCount(String id, String unreadMessageCount) {
        update(id, "unreadMessageCount", unreadMessageCount);
    }

    public void updateContent(String id, String content) {
        update(id, "content", content);
    }

    public void updateReceivedTime(String id, String receivedTime) {
        update(id, "receivedTime", receivedTime);
    }

    public void updateName(String id, String name) {
        update(id, "name", name);
    }

    public void updatePortrait(String id, String portraitUri) {
        update(id, "portraitUri", portraitUri);
    }

    /**
     * Runs as two separate updates, not as one statement or transaction.
     */
    public void updateNameAndPortrait(String id, String name, String portraitUri) {
        updateName(id, name);
        updatePortrait(id, portraitUri);
    }

    /**
     * Updating an id that has no row changes nothing and raises no error.
     */
    private void update(String id, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        db.update(TABLE, values, "id = ?", new String[]{id});
    }

    private List<LastConversationInfo> query(String selection, String[] args, String orderBy) {
        List<LastConversationInfo> list = new ArrayList<>();
        // Try-with-resources closes the cursor even if mapping a row throws.
        try (Cursor cursor = db.query(TABLE, COLUMNS, selection, args, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                LastConversationInfo info = new LastConversationInfo();
                info.setId(cursor.getString(0));
                info.setName(cursor.getString(1));
                info.setPortraitUri(cursor.getString(2));
                info.setContent(cursor.getString(3));
                info.setReceivedTime(cursor.getString(4));
                info.setUnreadMessageCount(cursor.getString(5));
                list.add(info);
            }
        }
        return list;
    }
}
