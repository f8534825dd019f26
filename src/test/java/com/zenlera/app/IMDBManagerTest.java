/*
 * Checks IMDBManager against a Robolectric SQLite database. It covers sign-in, saving messages
 * into conversation rows and rooms, unread counts, removals, the timed write of rooms and their
 * reload after a restart. The tests observe results through RxBus codes collected in events,
 * through rows of getLastConversationList and through room lists, and use Restarts.await for work
 * done off the test thread. tearDown disposes the subscriptions before Restarts.reset, so no
 * listener outlives its test.
 */
package com.zenlera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zenlera.app.config.UserConfig;
import com.zenlera.app.db.DbManager;
import com.zenlera.app.db.model.LastConversationInfo;
import com.zenlera.app.db.model.RoomConversationInfo;
import com.zenlera.app.im.IMDBManager;
import com.zenlera.app.show.entity.ConversationBean;
import com.zenlera.app.show.entity.RoomConversationList;
import com.zenlera.common.rxbus.RxBus;
import com.zenlera.myim.entity.AccountBean;
import com.zenlera.myim.entity.SimpleMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

@RunWith(RobolectricTestRunner.class)
public class IMDBManagerTest {
    /**
     * signIn reads this again, so tests that call Restarts.restart act on the instance returned
     * afterwards.
     */
    private IMDBManager manager = IMDBManager.getInstance();
    /**
     * Copy-on-write, because RxBus calls listeners on the sending thread, which can be a worker
     * while the test thread reads the list.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    @After
    public void tearDown() throws Exception {
        subscriptions.dispose();
        Restarts.reset();
    }

    private void listen(int... codes) {
        for (int code : codes) {
            // Each code gets its own subscription. The event object is dropped, so only the codes
            // and their order of arrival are recorded.
            subscriptions.add(RxBus.getInstance().subscribe(code, obj -> events.add(code)));
        }
    }

    private void signIn(int userId) {
        // AccountBean has no setters, so Gson fills the id from JSON. For 7 this gives an account
        // with id 7 and a null name and avatar.
        UserConfig.setAccountBean(new Gson().fromJson("{id:" + userId + "}", AccountBean.class));
        manager = IMDBManager.getInstance();
        // The account must be set before initManager, which opens the database named after the
        // user id.
        manager.initManager();
    }

    private static SimpleMessage message(String json) {
        return new Gson().fromJson(json, SimpleMessage.class);
    }

    private LastConversationInfo row(String id) {
        // A linear scan of the list; returns null when no row has the id.
        for (LastConversationInfo info : manager.getLastConversationList()) {
            if (info.getId().equals(id)) {
                return info;
            }
        }
        return null;
    }

    private int roomSize(String id) {
        List<ConversationBean> room = manager.getRoomConversationInfo(id);
        // An unknown room counts as 0, so await conditions can poll before the room exists.
        return room == null ? 0 : room.size();
    }

    private List<String> roomContents(String id) {
        List<String> contents = new ArrayList<>();
        for (ConversationBean bean : manager.getRoomConversationInfo(id)) {
            contents.add(bean.getContent());
        }
        return contents;
    }

    @Test
    public void withoutAccountInitSends317AndGivesUpAfterFiveTriesUntilSignIn() {
        listen(317);
        // No account is set, so each of the four calls is expected to send 317 once.
        for (int i = 0; i < 4; i++) {
            manager.initManager();
        }
        assertEquals(4, events.size());
        // This call must return null without sending another 317.
        assertNull(manager.getLastConversationList());
        assertEquals(4, events.size());
        // The failure toast is posted to the main looper, so the looper must run before the toast
        // can be read.
        Restarts.idleMain();
        assertEquals("Open database failed, Please restart", ShadowToast.getTextOfLatestToast());
        // Signing in after giving up must still open the database.
        signIn(7);
        assertNotNull(manager.getLastConversationList());
    }

    @Test
    public void signInOpensTheUsersDatabase() {
        listen(316, 315);
        signIn(7);
        // An exact match: 316 must come before 315, and no other listened code may arrive.
        assertEquals(List.of(316, 315), events);
        // The file name is the user id plus .db, as DbManager.openDb builds it.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("7.db").exists());
        assertEquals(0, manager.getLastConversationList().size());
    }

    @Test
    public void savedMessagesFillTheConversationList() throws Exception {
        signIn(7);
        // This message has no user object. The next wait expects exactly one message in room a, so
        // this one must not land there.
        manager.saveMessageToDB(message("{content:'no user'}"), true, true);
        // false as the last argument leaves the unread count at "0". With true, the later asserts
        // expect it to rise to 1 and then 2.
        manager.saveMessageToDB(message("{content:'hi',user:{id:'a',name:'Ann',icon:'http://x/a.png'}}"), true, false);
        Restarts.await(5, () -> roomSize("a") == 1);
        assertEquals("hi", row("a").getContent());
        assertEquals("0", row("a").getUnreadMessageCount());
        assertEquals("http://x/a.png", row("a").getPortraitUri());

        manager.saveMessageToDB(message("{imageUri:'p.png',user:{id:'a'}}"), true, true);
        Restarts.await(5, () -> roomSize("a") == 2);
        assertEquals("1", row("a").getUnreadMessageCount());
        // An image message shows as [Photo]. The name stays Ann even though this message carries
        // no name.
        assertEquals("[Photo]", row("a").getContent());
        assertEquals("Ann", row("a").getName());
        // When both remoteUrl and imageUri are set, the label must be [Voice].
        manager.saveMessageToDB(message("{remoteUrl:'v.amr',imageUri:'p.png',user:{id:'a'}}"), true, true);
        Restarts.await(5, () -> roomSize("a") == 3);
        assertEquals("2", row("a").getUnreadMessageCount());
        assertEquals("[Voice]", row("a").getContent());

        // Keeps b's received time later than a's, so b sorts first in the newest-first list.
        Thread.sleep(5);
        manager.saveMessageToDB(message("{giftDrawable:3,user:{id:'b',name:'Bo'}}"), true, true);
        Restarts.await(5, () -> roomSize("b") == 1);
        assertEquals("[Gift]", row("b").getContent());
        assertEquals("1", row("b").getUnreadMessageCount());
        assertEquals("b", manager.getLastConversationList().get(0).getId());
        // The room keeps the list labels as the content of media messages.
        assertEquals(List.of("hi", "[Photo]", "[Voice]"), roomContents("a"));
    }

    @Test
    public void conversationUnreadContentAndRemoval() throws Exception {
        // Signed in with no initManager call, so the first worker thread opens the database.
        UserConfig.setAccountBean(new Gson().fromJson("{id:7}", AccountBean.class));
        listen(312, 313);
        manager.saveMessageToDB(message("{content:'one',user:{id:'a'}}"), true, true);
        manager.saveMessageToDB(message("{content:'two',user:{id:'b'}}"), true, true);
        // Waits for both rows and for two events among codes 312 and 313.
        Restarts.await(5, () -> manager.getLastConversationList().size() == 2 && events.size() == 2);

        manager.setConversationListUnread0("a");
        manager.updateLastConversationContent("a", "draft");
        // Together, the two calls must raise the event count to 4.
        Restarts.await(5, () -> "0".equals(row("a").getUnreadMessageCount()) && "draft".equals(row("a").getContent())
                && events.size() == 4);

        manager.removeRoomConversationInfo("a", 0);
        Restarts.await(5, () -> events.size() == 5);
        // Removing position 0 must send 313 and leave room a empty, but still present.
        assertEquals(313, (int) events.get(4));
        assertEquals(0, manager.getRoomConversationInfo("a").size());

        manager.removeLastConversation("b");
        Restarts.await(5, () -> events.size() == 6);
        assertNull(row("b"));
        // Removing b's row empties its room but keeps it, so the list is empty rather than null.
        // Only an id never seen gives null.
        assertEquals(0, manager.getRoomConversationInfo("b").size());
        assertNull(manager.getRoomConversationInfo("unknown"));
    }

    @Test
    public void timerStoresRoomsAndARestartLoadsThemBack() throws Exception {
        signIn(7);
        manager.saveMessageToDB(message("{content:'hello',user:{id:'a'}}"), true, true);
        Restarts.await(5, () -> roomSize("a") == 1);
        manager.saveMessageToDB(message("{content:'again',user:{id:'a'}}"), true, true);
        Restarts.await(5, () -> roomSize("a") == 2);
        // Waits for the periodic write, not for saveMessageToDB, to put room a into the room
        // table. The larger limit allows time for the timer.
        Restarts.await(15, () -> DbManager.getInstance(RuntimeEnvironment.getApplication())
                .getRoomConversationDao().getRoomConversationInfoByIdSync("a") != null);

        Restarts.restart();
        signIn(7);
        // Right after sign-in following a restart, rooms are not yet in memory.
        assertNull(manager.getRoomConversationInfo("a"));
        assertEquals(1, manager.getLastConversationList().size());
        // After getLastConversationList, room a is back with its messages in saved order.
        assertEquals(List.of("hello", "again"), roomContents("a"));
    }

    @Test
    public void storedRoomIsInsertedAndUpdated() throws Exception {
        signIn(7);
        RoomConversationInfo room = new RoomConversationInfo();
        room.setId("r");
        room.setContent("{conversationList:[{content:'a'}]}");
        manager.insertRoomConversationInfo(room);
        RoomConversationList list = new Gson().fromJson("{conversationList:[{content:'a'},{content:'b'}]}", RoomConversationList.class);
        // Replaces r's stored content with two messages, which the reload must show as a then b.
        manager.updateRoomConversationContent("r", list);

        Restarts.restart();
        signIn(7);
        // Called only for its effect: the test expects it to load the stored rooms into memory.
        manager.getLastConversationList();
        assertEquals(List.of("a", "b"), roomContents("r"));
    }

    @Test
    public void closeDbClosesTheDatabase() {
        signIn(7);
        manager.closeDB();
        // Android's SQLite raises IllegalStateException when a closed database is queried.
        assertThrows(IllegalStateException.class, manager::getLastConversationList);
        // initManager must bring the database back after closeDB.
        manager.initManager();
        assertNotNull(manager.getLastConversationList());
    }
}
