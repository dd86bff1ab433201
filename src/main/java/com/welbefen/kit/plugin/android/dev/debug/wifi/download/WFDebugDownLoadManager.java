/*
 * Each startDownloadFile call hands the package path and app id to a new WFDownFileTask; the
 * single manager is created on first use.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi.download;

/**
 * Wifi调试资源包下载
 */
public class WFDebugDownLoadManager {

    private static WFDebugDownLoadManager instance;

    private WFDebugDownLoadManager() {}

    public static WFDebugDownLoadManager getInstance() {
        if (instance == null) {
            instance = new WFDebugDownLoadManager();
        }
        return instance;
    }

    public void startDownloadFile(String zipPath, String appId) {
        new WFDownFileTask(zipPath, appId).execute();
    }
}
