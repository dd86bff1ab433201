/*
 * Static access to the context: both getters return whatever ContextProvider.getContext gives.
 */
package com.welbefen.android.core.common.utils;

import android.content.Context;

import com.welbefen.kit.ContextProvider;

public class AppContextHolder {

    public static Context getContext() {
        return ContextProvider.getContext();
    }

    public static Context getAppContext() {
        return ContextProvider.getContext();
    }
}
