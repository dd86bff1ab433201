package com.welbefen.kit.api.bean;

import android.content.Context;

import com.welbefen.kit.internal.startup.MXAppLauncher;

/**
 * A step run at app start by MXAppLauncher, one after another; each reports completion or failure
 * to the listener.
 */
public interface MXLaunchTask {

    void execute(Context context, MXAppLauncher.MXTaskExecuteListener listener);
}
