package com.welbefen.kit.api;

import android.content.Context;

import com.welbefen.kit.exception.MXException;

/**
 * Device management operations, provided by the host app through MXOperationManagerFactory.
 */
public interface MXMDMAPI {

    boolean getCameraDisabled(Context context);

    void setCameraDisabled(Context context, boolean disabled) throws MXException;

    void lockNow(Context context, String password) throws MXException;

    void setMaximumTimeToLock(Context context, long timeMs);

    void ringDevice(Context context);
}
