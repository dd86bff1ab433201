package com.welbefen.kit.permission.listener;

public interface AppPermissionListener {
    /** The overlay (float window) permission is held. */
    void handleOverLaySuccess();
}
