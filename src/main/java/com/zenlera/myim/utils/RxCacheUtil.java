package com.zenlera.myim.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A small string store in the app's storage that survives a restart; each entry may carry a lifetime.
 */
public class RxCacheUtil {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("RxCache", Context.MODE_PRIVATE);
    }

    /**
     * The data under key, or null when there is none or its time has passed.
     */
    public static String readData(String key) {
        long expiry = preferences.getLong(key + ".expiry", -1L);
        if (expiry != -1L && System.currentTimeMillis() > expiry) {
            return null;
        }
        return preferences.getString(key, null);
    }

    /**
     * @param time how many ms the data stays valid, -1 for ever
     */
    public static void writeDataWithTime(String key, String data, long time) {
        preferences.edit()
                .putString(key, data)
                .putLong(key + ".expiry", time == -1L ? -1L : System.currentTimeMillis() + time)
                .apply();
    }
}
