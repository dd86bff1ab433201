/*
 * A single static getter for the context, delegating to ContextProvider.
 */
package com.welbefen.android.core.common.utils;

import android.content.Context;

import com.welbefen.kit.ContextProvider;

public class ContextHolder {

    public static Context getContext() {
        return ContextProvider.getContext();
    }
}
