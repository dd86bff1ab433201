/*
 * Application subclass that installs MultiDex while the base context is attached, with trace calls
 * marking the start and end of that step.
 */
package com.welbefen.client;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.welbefen.kit.helper.UMConfigHelper;

public class MXApplication extends com.welbefen.kit.MXApplication {
    @Override
    protected void attachBaseContext(Context base) {
        UMConfigHelper.getInstance().traceAttachBaseContext(this, true);
        super.attachBaseContext(base);
        // MultiDex.install runs after super.attachBaseContext so the base context is available to
        // it.
        MultiDex.install(this);
        UMConfigHelper.getInstance().traceAttachBaseContext(this, false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
