/*
 * Registers the application with MXKit as early as the framework allows, and sets up the WebView
 * cache holder only in the main process.
 */
package com.welbefen.kit;

import android.app.Application;
import android.content.Context;

import com.welbefen.kit.internal.common.util.ProcessUtils;

/**
 * 
 * <pre>
 * 如果使用继承好的MXKit那么建议使用该Application，否则需要在Application中调用MXKit.setApp(this);
 * </pre>
 */
public class MXApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs before onCreate, so MXKit.getApp() already works during onCreate.
        MXKit.setApp(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (ProcessUtils.isMainProcess(this) == false) {
            return;
        }
        WebViewCacheHolder.getInstance().init(this);
    }
}
