/*
 * Keeps every room's messages in a static map and records, in an insertion-ordered set, which room
 * ids have changed. updateRoomMsgList writes each changed room back through IMDBManager and then
 * empties the set. init fills the map from stored rows without overwriting rooms already in
 * memory. Every method is synchronized on the class, so edits and the write-back do not
 * interleave.
 */
package com.zenlera.app.db;

import com.google.gson.Gson;
import com.zenlera.app.db.model.RoomConversationInfo;
import com.zenlera.app.im.IMDBManager;
import com.zenlera.app.show.entity.ConversationBean;
import com.zenlera.app.show.entity.RoomConversationList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The messages of each room in memory; the timer hands the rooms changed since its last tick to the
 * database.
 */
public class RoomMessageConverters {
    public static boolean is_init = false;
    private static final Map<String, ConversationListBean> rooms = new HashMap<>();
    /**
     * Ids of rooms edited since the last write-back. Because it is a set, three inserts into one
     * room cause one write, and rooms are written in first-change order.
     */
    private static final Set<String> changed = new LinkedHashSet<>();

    /**
     * Loads each stored room's messages; a room already in memory keeps its own.
     */
    public static synchronized void init(List<RoomConversationInfo> list) {
        for (RoomConversationInfo info : list) {
            if (rooms.containsKey(info.getId())) {
                continue;
            }
            ConversationListBean room = new ConversationListBean(info.getName(), info.getPortraitUri());
            // Gson returns null for null or empty content, which leaves the room empty instead of
            // failing.
            RoomConversationList stored = new Gson().fromJson(info.getContent(), RoomConversationList.class);
            if (stored != null && stored.getConversationList() != null) {
                room.msg.addAll(stored.getConversationList());
            }
            rooms.put(info.getId(), room);
        }
    }

    public static synchronized void insertMsg(String id, String name, String icon, ConversationBean bean) {
        ConversationListBean room = rooms.get(id);
        // A message for an unknown room creates that room with the given name and icon. For a
        // known room, the name and icon arguments are ignored.
        if (room == null) {
            room = new ConversationListBean(name, icon);
            rooms.put(id, room);
        }
        room.msg.add(bean);
        changed.add(id);
    }

    /**
     * The room's messages, or null for an unknown room.
     */
    public static synchronized ConversationListBean getMsgList(String id) {
        return rooms.get(id);
    }

    public static synchronized void clearMsg(String id) {
        ConversationListBean room = rooms.get(id);
        if (room != null) {
            room.msg.clear();
            changed.add(id);
        }
    }

    public static synchronized void deleteMsg(String targetId, int position) {
        ConversationListBean room = rooms.get(targetId);
        // An unknown room or an out-of-range position changes nothing and marks nothing. For a
        // room of 3 messages, only positions 0 to 2 remove one.
        if (room != null && position >= 0 && position < room.msg.size()) {
            room.msg.remove(position);
            changed.add(targetId);
        }
    }

    /**
     * Stores, whole, each room changed since the last call.
     */
    public static synchronized void updateRoomMsgList() {
        for (String id : changed) {
            ConversationListBean room = rooms.get(id);
            // Every marked id is in rooms, since only existing rooms get marked. The list is
            // copied, so the one handed over is not the live list that later inserts grow.
            IMDBManager.getInstance().insertRoomConversationMessage(id, room.name, room.icon, new ArrayList<>(room.msg));
        }
        changed.clear();
    }

    /**
     * Holds the name, the icon and the messages of one room. getMsg returns the live list, so
     * changes made through it are not marked for write-back.
     */
    public static class ConversationListBean {
        private final String name;
        private final String icon;
        private final List<ConversationBean> msg = new ArrayList<>();

        ConversationListBean(String name, String icon) {
            this.name = name;
            this.icon = icon;
        }

        public List<ConversationBean> getMsg() {
            return msg;
        }
    }
}
