/*
 * Holds a list of DeviceManager entries and two boolean flags, read and written only through plain
 * getters and setters that make no checks.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;
import java.util.List;

public class OnlineDevices implements Serializable {
    /**
     * Null until setDevices is called. The getter returns the stored reference, so callers share
     * one list.
     */
    private List<DeviceManager> devices;
    private boolean muteIfDesktopLogin;
    private boolean lock;

    public List<DeviceManager> getDevices() {
        return devices;
    }

    public boolean isLock() {
        return lock;
    }

    public boolean isMuteIfDesktopLogin() {
        return muteIfDesktopLogin;
    }

    public void setDevices(List<DeviceManager> devices) {
        this.devices = devices;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public void setMuteIfDesktopLogin(boolean muteIfDesktopLogin) {
        this.muteIfDesktopLogin = muteIfDesktopLogin;
    }
}
