/*
 * Keeps one process-wide handle to a SQLite database named after a user, opening it on demand and
 * creating both conversation tables if they are missing. The DAOs it hands out wrap whichever
 * handle is current at the time of the call, so openDb must run before they are used.
 */
package com.zenlera.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlera.app.db.dao.LastConversationDao;
import com.zenlera.app.db.dao.RoomConversationDao;

/**
 * Opens the message database of one user at a time.
 */
public class DbManager {
    private static DbManager instance;
    private final Context context;
    private SQLiteDatabase db;
    private String dbName;

    private DbManager(Context context) {
        this.context = context;
    }

    public static synchronized DbManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to the caller's
            // screen.
            instance = new DbManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Opens, creating it if needed, the database of the user id name; another open one is closed.
     */
    public synchronized void openDb(String name) {
        // Opening the same name again does nothing while the handle is open. After closeDb the
        // handle fails isOpen, so the same name opens again.
        if (db != null && db.isOpen() && name.equals(dbName)) {
            return;
        }
        closeDb();
        // For user id 7 this opens or creates 7.db in the app's private database directory.
        db = context.openOrCreateDatabase(name + ".db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + LastConversationDao.TABLE + " (id TEXT PRIMARY KEY, name TEXT,"
                + " portraitUri TEXT, content TEXT, receivedTime TEXT, unreadMessageCount TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + RoomConversationDao.TABLE
                + " (id TEXT PRIMARY KEY, name TEXT, portraitUri TEXT, content TEXT)");
        dbName = name;
    }

    /**
     * Leaves db and dbName set, so any DAO obtained afterwards wraps the closed handle until
     * openDb runs again.
     */
    public synchronized void closeDb() {
        if (db != null) {
            db.close();
        }
    }

    public LastConversationDao getLastConversationListDao() {
        return new LastConversationDao(db);
    }

    public RoomConversationDao getRoomConversationDao() {
        return new RoomConversationDao(db);
    }
}
