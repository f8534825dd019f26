package com.zenlera.app;

import android.app.Application;

import com.zenlera.app.im.IMDBManager;
import com.zenlera.app.utils.ToastUtil;
import com.zenlera.myim.utils.RxCacheUtil;
import com.zenlera.myim.utils.UserInfoCache;

/**
 * Sets up, on the main thread at start, the storage, the user info cache and the message store.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RxCacheUtil.init(this);
        ToastUtil.init(this);
        UserInfoCache.init();
        IMDBManager.getInstance().init(this);
    }
}
