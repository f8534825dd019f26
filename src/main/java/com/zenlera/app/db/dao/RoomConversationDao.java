/*
 * Stores each room as one row whose content column holds its messages as JSON text. An insert
 * replaces any row with the same id, and updateContent rewrites only that column. Both reads go
 * through one helper that maps cursor columns, in COLUMNS order, onto RoomConversationInfo.
 */
package com.zenlera.app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlera.app.db.model.RoomConversationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored rooms table.
 */
public class RoomConversationDao {
    public static final String TABLE = "room_conversation";
    /**
     * Must stay in this order, because query reads cursor columns by index 0 to 3.
     */
    private static final String[] COLUMNS = {"id", "name", "portraitUri", "content"};
    private final SQLiteDatabase db;

    public RoomConversationDao(SQLiteDatabase db) {
        this.db = db;
    }

    public List<RoomConversationInfo> getRoomConversations() {
        // No order is given, so rows come back in whatever order SQLite returns them.
        return query(null, null);
    }

    public RoomConversationInfo getRoomConversationInfoByIdSync(String id) {
        List<RoomConversationInfo> list = query("id = ?", new String[]{id});
        // id is the primary key, so at most one row matches. Returns null when none does.
        return list.isEmpty() ? null : list.get(0);
    }

    public void insertRoomConversationInfo(RoomConversationInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("name", info.getName());
        values.put("portraitUri", info.getPortraitUri());
        values.put("content", info.getContent());
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * An id with no row changes nothing. The name and icon are left as stored.
     */
    public void updateContent(String id, String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        db.update(TABLE, values, "id = ?", new String[]{id});
    }

    private List<RoomConversationInfo> query(String selection, String[] args) {
        List<RoomConversationInfo> list = new ArrayList<>();
        // Try-with-resources closes the cursor even if mapping a row throws.
        try (Cursor cursor = db.query(TABLE, COLUMNS, selection, args, null, null, null)) {
            while (cursor.moveToNext()) {
                RoomConversationInfo info = new RoomConversationInfo();
                info.setId(cursor.getString(0));
                info.setName(cursor.getString(1));
                info.setPortraitUri(cursor.getString(2));
                info.setContent(cursor.getString(3));
                list.add(info);
            }
        }
        return list;
    }
}
