/*
 * Tests of the user info cache and the timed cache store, run under Robolectric. Each test builds
 * beans from lenient JSON with Gson, writes them through UserInfoCache or RxCacheUtil and reads
 * them back. tearDown calls Restarts.reset after every test, so static cache state doesn't carry
 * into the next test. The first test also restarts the app to check that entries come back from
 * the files.
 */
package com.zenlera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlera.myim.entity.ProfileLiteBean;
import com.zenlera.myim.entity.VisitorPageBean;
import com.zenlera.myim.utils.RxCacheUtil;
import com.zenlera.myim.utils.UserInfoCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserInfoCacheTest {

    @After
    public void tearDown() throws Exception {
        Restarts.reset();
    }

    /**
     * The avatar is spliced in as a raw JSON token, so callers pass a quoted string such as
     * "'a1.png'" or the literal null; id 1 with "'a1.png'" gives
     * {data:{account:{id:1,nickname:'N1',avatar:'a1.png'}}}.
     */
    private static VisitorPageBean visitor(int id, String avatar) {
        return new Gson().fromJson("{data:{account:{id:" + id + ",nickname:'N" + id + "',avatar:" + avatar + "}}}",
                VisitorPageBean.class);
    }

    private static List<ProfileLiteBean> profiles(String json) {
        return new Gson().fromJson(json, new TypeToken<List<ProfileLiteBean>>() {}.getType());
    }

    @Test
    public void addedUsersAreReadAndSurviveARestart() throws Exception {
        UserInfoCache.addUserInfo(visitor(1, "'a1.png'"));
        UserInfoCache.addUserInfoList(profiles("[{userId:2,userName:'Bo',userIcon:'b.png'},{userId:3,userName:'Cy'}]"));
        UserInfoCache.addUserInfo(visitor(4, "null"));
        assertEquals("N1", UserInfoCache.readUserInfoById(1).getUserName());
        assertEquals("b.png", UserInfoCache.readUserInfoById(2).getUserIcon());
        // Users 3 and 4 were added without an icon, and the test expects both to read as absent.
        assertNull(UserInfoCache.readUserInfoById(3));
        assertNull(UserInfoCache.readUserInfoById(4));

        // The static state is cleared and onCreate runs again on the same files, so these reads
        // depend on what was stored.
        Restarts.restart();
        assertEquals("a1.png", UserInfoCache.readUserInfoById(1).getUserIcon());
        assertEquals("Bo", UserInfoCache.readUserInfoById(2).getUserName());
    }

    @Test
    public void the51stUserEvictsTheOldest() {
        List<ProfileLiteBean> users = new ArrayList<>();
        // Ids 1 to 51 are added in order, and the test expects id 1, the first added, to be the
        // one dropped.
        for (int id = 1; id <= 51; id++) {
            users.addAll(profiles("[{userId:" + id + ",userIcon:'i.png'}]"));
        }
        UserInfoCache.addUserInfoList(users);
        assertNull(UserInfoCache.readUserInfoById(1));
        assertNotNull(UserInfoCache.readUserInfoById(2));
        assertNotNull(UserInfoCache.readUserInfoById(51));
    }

    @Test
    public void cachedDataReadsAsAbsentPastItsTime() throws Exception {
        // A time of 1 is expected to have lapsed after the 10 ms sleep, while -1 is expected never
        // to lapse.
        RxCacheUtil.writeDataWithTime("short", "v", 1L);
        RxCacheUtil.writeDataWithTime("forever", "w", -1L);
        Thread.sleep(10);
        assertNull(RxCacheUtil.readData("short"));
        assertEquals("w", RxCacheUtil.readData("forever"));
    }
}
