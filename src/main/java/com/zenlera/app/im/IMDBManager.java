/*
 * Keeps one process-wide store of chat conversations, opened per signed-in user through DbManager.
 * init must run first: it stores the application context, and initManager then opens the database
 * named by the user id, starts a refresh timer and sends RxBus events. Most data methods retry
 * initManager while dbManager is null and return early if it stays null. Most writes run on a new
 * Thread each, update the last-conversation DAO or the message cache in RoomMessageConverters, and
 * then send a numbered RxBus event. Every ten seconds the timer posts to the main thread, which
 * calls RoomMessageConverters.updateRoomMsgList.
 */
package com.zenlera.app.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zenlera.app.config.UserConfig;
import com.zenlera.app.db.DbManager;
import com.zenlera.app.db.RoomMessageConverters;
import com.zenlera.app.db.dao.LastConversationDao;
import com.zenlera.app.db.dao.RoomConversationDao;
import com.zenlera.app.db.model.LastConversationInfo;
import com.zenlera.app.db.model.RoomConversationInfo;
import com.zenlera.app.show.entity.ConversationBean;
import com.zenlera.app.show.entity.RoomConversationList;
import com.zenlera.app.utils.ToastUtil;
import com.zenlera.common.rxbus.RxBus;
import com.zenlera.myim.entity.SimpleMessage;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Message management
 */
public class IMDBManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static IMDBManager instance;
    private DbManager dbManager;
    /**
     * This prefix is put in front of image, gift, voice and portrait paths that lack an http or
     * https scheme.
     */
    private String mImageOrigin = "";
    private Context context;
    private Handler mHandler;
    /**
     * Message code that the TimerTask posts and the main-thread Handler matches; stopTimer removes
     * pending messages that carry it.
     */
    private static final int WAITING_COUNT = 123;
    private Timer mTimer;
    private TimerTask presTask;
    /**
     * 10 000 ms, used as both the first delay and the period, so refreshes fire at 10 s, 20 s, 30
     * s and so on after startTimer.
     */
    private int timeDelay = 1000 * 10;//Refresh the intervals

    //Reinitialization count of the db
    private int reInitCount = 0;
    //Whether the timer is running
    private boolean timerRunning = false;

    private IMDBManager() {

    }

    /**
     * The outer null test skips the lock once the instance exists; the inner test stops two
     * threads that both saw null from creating two instances.
     */
    public static IMDBManager getInstance() {
        if (instance == null) {
            synchronized (IMDBManager.class) {
                if (instance == null) {
                    instance = new IMDBManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so the singleton holds no Activity. initManager
        // needs this context; before init runs it opens nothing, and each lazy retry returns
        // early.
        this.context = context.getApplicationContext();
        initManager();
    }

    /**
     * Manual initialization, used when the database can not be found
     */
    public void initManager() {
        // reInitCount rises only when no account is present. After five such calls, every later
        // call without an account only shows the toast; a signed-in account still opens the db.
        if (reInitCount < 5 || UserConfig.getAccountBean() != null) {
            if (context != null && UserConfig.getAccountBean() != null) {
                Log.d("LOGCAT", "user id:" + UserConfig.getUserId());
                // The db is opened under the user id as its name before dbManager is stored, so a
                // non-null dbManager means a db was opened for a signed-in user.
                DbManager.getInstance(context).openDb(UserConfig.getUserId() + "");
                dbManager = DbManager.getInstance(context.getApplicationContext());
                startTimer();
                //Send broadcast, update the variable
                RxBus.getInstance().send(316, null);
                RxBus.getInstance().send(315, null);
            } else if (UserConfig.getAccountBean() == null) {
                reInitCount++;
                RxBus.getInstance().send(317, null);
            }
        } else {
            ToastUtil.toast("Open database failed, Please restart");
        }
    }

    /**
     * Close the database
     */
    public void closeDB() {
        // The timer is stopped along with the close, so no refresh is posted after the db closes.
        DbManager.getInstance(context).closeDb();
        stopTimer();
    }

    /**
     * Get a list of all dialogues
     */
    public List<LastConversationInfo> getLastConversationList() {
        // Unlike most writers here, this runs on the caller's thread, and it returns null when no
        // db could be opened.
        if (dbManager == null) {
            initManager();
        }
        if (dbManager == null)
            return null;
        LastConversationDao conversationDao = dbManager.getLastConversationListDao();
        RoomConversationDao roomConversationDao = dbManager.getRoomConversationDao();
        List<RoomConversationInfo> list = roomConversationDao.getRoomConversations();
        // The cache in RoomMessageConverters is seeded from stored rooms the first time a
        // non-empty list is read here; the flag is set before init runs, so later calls skip the
        // seeding.
        if (!RoomMessageConverters.is_init && list != null && list.size() > 0) {
            RoomMessageConverters.is_init = true;
            RoomMessageConverters.init(list);
        }
        return conversationDao.getLastConversations();
    }

    /**
     * Remove the conversation from the list
     */
    public void removeLastConversation(String id) {
        // The delete runs on a new thread, then the room's cached messages are dropped, then event
        // 312 is sent; the caller returns before the delete happens.
        new Thread() {
            @Override
            public void run() {
                if (dbManager == null) {
                    initManager();
                }
                if (dbManager == null)
                    return;
                dbManager.getLastConversationListDao().deleteLastConversation(id);
                clearRoomConversationInfo(id);
                RxBus.getInstance().send(312, null);
            }
        }.start();
    }

    /**
     * Insert all dialogues
     *
     * @param conversationInfo
     */
    public void insertLastConversation(LastConversationInfo conversationInfo) {
        // This runs synchronously; updateLastConversationUnread calls it from its own worker
        // thread when a conversation is not yet stored.
        if (dbManager == null) {
            initManager();
        }
        if (dbManager == null) return;
        LastConversationDao dao = dbManager.getLastConversationListDao();
        dao.insertLastConversationInfo(conversationInfo);
    }

    /**
     * Update all conversations, and the unread count of the received message
     */
    public void updateLastConversationUnread(final LastConversationInfo info, SimpleMessage message, final boolean isReceive, final boolean isUpdate) {
        // A null id, which saveMessageToDB produces for a message without a user, returns before
        // any thread starts.
        if (info.getId() == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                if (dbManager == null) {
                    initManager();
                }
                if (dbManager == null) return;
                LastConversationDao conversationDao = dbManager.getLastConversationListDao();
                LastConversationInfo storedInfo = conversationDao.getLastConversationInfoByIdSync(info.getId());
                if (storedInfo != null) {
                    if (isReceive && isUpdate) {//A new received message increases the unread count
                        // The stored count must be a decimal string, because parseInt throws on
                        // anything else and that ends this thread before the content is updated.
                        // Numeric addition runs before the string join: stored "4" gives 4 + 1 =
                        // 5, then "5".
                        int unread = Integer.parseInt(storedInfo.getUnreadMessageCount());
                        conversationDao.updateUnreadCount(info.getId(), unread + 1 + "");
                    }

                    //Update the dialogue content
                    conversationDao.updateContent(info.getId(), info.getContent());
                    //Update the time
                    conversationDao.updateReceivedTime(info.getId(), info.getReceivedTime());

                    String portraitUri = info.getPortraitUri();
                    if (!TextUtils.isEmpty(portraitUri)) {
                        // A portrait URI is kept only if it contains jpg, png or jpeg anywhere; a
                        // path ending in .gif becomes empty, so only the name is updated and the
                        // stored portrait stays.
                        if (portraitUri.indexOf("jpg") < 0 &&
                                portraitUri.indexOf("png") < 0 &&
                                portraitUri.indexOf("jpeg") < 0) {
                            portraitUri = "";
                        }
                    }
                    String username = info.getName();
                    // Empty values never overwrite stored ones: when both are present they go in
                    // one combined update, otherwise each non-empty field is updated alone.
                    if (!TextUtils.isEmpty(portraitUri) && !TextUtils.isEmpty(username)) {
                        //update headportrait and username
                        conversationDao.updateNameAndPortrait(info.getId(), username, portraitUri);
                    } else {
                        if (!TextUtils.isEmpty(portraitUri)) {
                            conversationDao.updatePortrait(info.getId(), portraitUri);
                        }
                        if (!TextUtils.isEmpty(username)) {
                            conversationDao.updateName(info.getId(), username);
                        }
                    }
                } else {
                    // A new row starts with unread "1" only for a received message that should
                    // count; otherwise the count is whatever info already holds.
                    if (isReceive && isUpdate) {//First unread message
                        info.setUnreadMessageCount("1");
                    }
                    insertLastConversation(info);
                }
                // The cached message gets its own current time, taken after the DB writes, not the
                // receivedTime stored in info.
                ConversationBean bean = new ConversationBean();
                bean.setReceive(isReceive);
                bean.setReceivedTime(new Date().getTime());
                bean.setContent(info.getContent());
                if (!TextUtils.isEmpty(message.getImageUri())) {
                    // A path without an http or https scheme gets mImageOrigin put in front; the
                    // gift and voice URLs below follow the same rule.
                    if (!message.getImageUri().startsWith("http://") && !message.getImageUri().startsWith("https://")) {
                        bean.setImageUri(mImageOrigin + message.getImageUri());
                    } else {
                        bean.setImageUri(message.getImageUri());
                    }
                }
                if (!TextUtils.isEmpty(message.getGiftUrl())) {
                    if (!message.getGiftUrl().startsWith("http://") && !message.getGiftUrl().startsWith("https://")) {
                        bean.setGiftUrl(mImageOrigin + message.getGiftUrl());
                    } else {
                        bean.setGiftUrl(message.getGiftUrl());
                    }
                    bean.setGiftDes(message.getGiftDes());
                }
                if (message.getGiftDrawable() != 0)
                    bean.setGiftDrawable(message.getGiftDrawable());
                if (!TextUtils.isEmpty(message.getRemoteUrl())) {
                    if (!message.getRemoteUrl().startsWith("http://") && !message.getRemoteUrl().startsWith("https://")) {
                        bean.setRemoteUrl(mImageOrigin + message.getRemoteUrl());
                    } else {
                        bean.setRemoteUrl(message.getRemoteUrl());
                    }
                    bean.setDuration(message.getDuration());
                }
                // The cache receives info's original portrait URI, not the filtered value used for
                // the DB update above.
                RoomMessageConverters.insertMsg(info.getId(), info.getName(), info.getPortraitUri(), bean);
                // Event 312 is sent only after both the DB row and the cache have been written.
                RxBus.getInstance().send(312, null);
            }
        }.start();
    }


    /**
     * Update the content of a conversation
     */
    public void updateLastConversationContent(String id, String content) {
        // This runs on its own thread like the other writers, and event 312 follows the update.
        new Thread() {
            @Override
            public void run() {
                if (dbManager == null) {
                    initManager();
                }
                if (dbManager == null)
                    return;
                dbManager.getLastConversationListDao().updateContent(id, content);
                RxBus.getInstance().send(312, null);
            }
        }.start();
    }

    /**
     * Set the unread count to 0
     */
    public void setConversationListUnread0(String id) {
        new Thread() {
            @Override
            public void run() {
                if (dbManager == null) {
                    initManager();
                }
                if (dbManager == null)
                    return;
                LastConversationDao conversationDao = dbManager.getLastConversationListDao();
                // Reading the row first means event 312 is sent only when a conversation with this
                // id exists; a missing id changes nothing.
                LastConversationInfo conversationInfo = conversationDao.getLastConversationInfoByIdSync(id + "");
                if (conversationInfo != null) {
                    conversationDao.updateUnreadCount(id, "0");
                    RxBus.getInstance().send(312, null);
                }
            }
        }.start();
    }

    /**
     * Get all the conversation messages
     *
     * @param id
     */
    public List<ConversationBean> getRoomConversationInfo(String id) {
        // This reads only the RoomMessageConverters cache and no DAO, and returns null when no
        // list is held for id.
        RoomMessageConverters.ConversationListBean beans = RoomMessageConverters.getMsgList(id);
        return beans != null ? beans.getMsg() : null;
    }

    /**
     * Insert the conversation message
     *
     * @param info
     */
    public void insertRoomConversationInfo(RoomConversationInfo info) {
        if (dbManager == null) {
            initManager();
        }
        if (dbManager == null) return;
        RoomConversationDao dao = dbManager.getRoomConversationDao();
        dao.insertRoomConversationInfo(info);
    }

    /**
     * Delete a conversation message
     *
     * @param id
     */
    public void clearRoomConversationInfo(String id) {
        // The call is delegated to RoomMessageConverters.clearMsg without checking dbManager.
        RoomMessageConverters.clearMsg(id);
    }

    /**
     * Remove a single conversation message
     *
     * @param targetId
     * @param id
     */
    public void removeRoomConversationInfo(String targetId, int id) {
        new Thread() {
            @Override
            public void run() {
                if (dbManager == null) {
                    initManager();
                }
                // The db check gates the call even though the delete itself goes through
                // RoomMessageConverters; event 313 follows it.
                if (dbManager == null)
                    return;
                RoomMessageConverters.deleteMsg(targetId, id);
                RxBus.getInstance().send(313, null);
            }
        }.start();
    }

    /**
     * Insert a single conversation message
     *
     * @param id
     * @param name
     * @param icon
     * @param infoList
     */
    public void insertRoomConversationMessage(String id, String name, String icon, final List<ConversationBean> infoList) {
        new Thread() {
            @Override
            public void run() {
                if (dbManager == null) {
                    initManager();
                }
                if (dbManager == null)
                    return;
                RoomConversationDao dao = dbManager.getRoomConversationDao();
                RoomConversationInfo info = dao.getRoomConversationInfoByIdSync(id);
                // A room not yet stored is created with infoList, serialized by Gson, as its
                // content.
                if (info == null) {//Create a new conversation
                    info = new RoomConversationInfo();
                    info.setId(id);
                    info.setName(name);
                    info.setPortraitUri(icon);
                    RoomConversationList list = new RoomConversationList();
                    list.setConversationList(infoList);
                    info.setContent(new Gson().toJson(list));
                    insertRoomConversationInfo(info);
                } else {//Updated
                    // For an existing room the stored JSON only rebuilds the wrapper: its list is
                    // replaced by infoList, not appended to, so callers must pass the full message
                    // list.
                    RoomConversationList conversationList =
                            new Gson().fromJson(info.getContent(), RoomConversationList.class);
                    conversationList.setConversationList(infoList);
                    updateRoomConversationContent(id, conversationList);
                }
            }
        }.start();
    }

    /**
     * Update the conversation
     *
     * @param id
     * @param conversationList
     */
    public void updateRoomConversationContent(String id, RoomConversationList conversationList) {
        if (dbManager == null) {
            initManager();
        }
        if (dbManager == null) return;
        RoomConversationDao dao = dbManager.getRoomConversationDao();
        // The whole list is serialized and overwrites the stored content.
        dao.updateContent(id, new Gson().toJson(conversationList));
    }

    /**
     * Save the data in the database
     */
    public void saveMessageToDB(SimpleMessage message, boolean isUpdate, boolean isReceived) {
        LastConversationInfo conversationInfo = new LastConversationInfo();
        // Labels are chosen in the order voice, photo, gift, then text, so a message holding both
        // a remote URL and an image is stored as "[Voice]".
        if (message.getRemoteUrl() != null) {
            conversationInfo.setContent("[Voice]");
        } else if (message.getImageUri() != null) {
            conversationInfo.setContent("[Photo]");
        } else if (message.getGiftUrl() != null || message.getGiftDrawable() != 0) {
            conversationInfo.setContent("[Gift]");
        } else {
            conversationInfo.setContent(message.getContent());
        }
        // Without a user the id stays null, so updateLastConversationUnread returns at once and
        // nothing is saved.
        if (message.getUser() != null) {
            conversationInfo.setId(message.getUser().getId());
            conversationInfo.setName(message.getUser().getName());
        }
        if (message.getUser() != null && !TextUtils.isEmpty(message.getUser().getIcon())) {
            if (!message.getUser().getIcon().startsWith("http://") && !message.getUser().getIcon().startsWith("https://")) {
                conversationInfo.setPortraitUri(mImageOrigin + message.getUser().getIcon());
            } else {
                conversationInfo.setPortraitUri(message.getUser().getIcon());
            }
        }
        // The time is stored as epoch milliseconds in string form.
        conversationInfo.setReceivedTime("" + new Date().getTime());

        //Save the conversation
        getInstance().updateLastConversationUnread(conversationInfo, message, isReceived, isUpdate);
        // This is sent right after the worker thread starts, so listeners may receive it before
        // the save lands; event 312 follows the write itself.
        RxBus.getInstance().send(315, null);

    }

    /**
     * Timer
     */
    public synchronized void startTimer() {
        // Repeat calls while the timer runs do nothing, so initManager can call this each time it
        // succeeds.
        if (timerRunning) {
            return;
        }

        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mHandler == null) {
            // The Handler is bound to the main Looper, so startTimer may be called from any thread.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case WAITING_COUNT:
                            RoomMessageConverters.updateRoomMsgList();
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }

            };
        }

        if (presTask == null) {
            presTask = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer's own thread; posting through the Handler moves
                    // updateRoomMsgList onto the main thread.
                    Message msg = new Message();
                    msg.what = WAITING_COUNT;
                    mHandler.sendMessage(msg);
                }
            };
        }
        mTimer.schedule(presTask, timeDelay, timeDelay);
        timerRunning = true;
    }

    public void stopTimer() {

        if (!timerRunning) {
            return;
        }
        if (mHandler != null) {
            // Pending refreshes are removed before the Handler is dropped, so none of them run
            // after the stop.
            mHandler.removeMessages(WAITING_COUNT);
            mHandler = null;
        }
        if (presTask != null) {
            presTask.cancel();
            presTask = null;
        }
        if (mTimer != null) {
            // A cancelled Timer cannot schedule again and a TimerTask can be scheduled only once,
            // so both are dropped here and startTimer builds new ones.
            mTimer.cancel();
            mTimer = null;
        }
        timerRunning = false;
    }
}
