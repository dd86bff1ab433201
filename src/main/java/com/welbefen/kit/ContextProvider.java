package com.welbefen.kit;

import android.content.Context;

/**
 * The application context, as set by MXKit.setApp (MXApplication.attachBaseContext).
 */
public class ContextProvider {

    public static Context getContext() {
        return MXKit.getApp();
    }
}
