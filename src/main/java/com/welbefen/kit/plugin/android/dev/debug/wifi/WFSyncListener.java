/*
 * Callbacks a sync run reports through: start, progress, error, completion, connection events and
 * log lines.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi;

/**
 * Wifi调试同步过程的回调
 */
public interface WFSyncListener {

    void startSync(int type);

    void onProgress(int syncCount, String statusCode);

    void onSyncError();

    void onSyncComplete(String appId);

    void onConnect();

    void onClosed();

    void onConnectError();

    void sendLog(String log);
}
