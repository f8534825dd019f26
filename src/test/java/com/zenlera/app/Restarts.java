package com.zenlera.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenlera.app.config.UserConfig;
import com.zenlera.app.db.DbManager;
import com.zenlera.app.db.RoomMessageConverters;
import com.zenlera.app.im.IMDBManager;
import com.zenlera.myim.utils.UserInfoCache;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: ending the process state as a restart does, and waiting for worker threads.
 */
final class Restarts {

    /**
     * Clears the static state a process holds (the app's files stay), so the next start is a fresh one.
     */
    static void reset() throws Exception {
        IMDBManager.getInstance().stopTimer();
        DbManager.getInstance(RuntimeEnvironment.getApplication()).closeDb();
        setStatic(IMDBManager.class, "instance", null);
        UserConfig.setAccountBean(null);
        setStatic(DbManager.class, "instance", null);
        setStatic(UserInfoCache.class, "userPools", new UserInfoCache.UserPools());
        RoomMessageConverters.is_init = false;
        ((Map<?, ?>) getStatic(RoomMessageConverters.class, "rooms")).clear();
        ((Collection<?>) getStatic(RoomMessageConverters.class, "changed")).clear();
    }

    /**
     * A restart: the process state is gone and the Application starts again on the same files.
     */
    static void restart() throws Exception {
        reset();
        RuntimeEnvironment.getApplication().onCreate();
    }

    static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to seconds for done, running the main thread's queue meanwhile.
     */
    static void await(int seconds, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            idleMain();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                break;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object getStatic(Class<?> owner, String name) throws Exception {
        return field(owner, name).get(null);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        field(owner, name).set(null, value);
    }
}
