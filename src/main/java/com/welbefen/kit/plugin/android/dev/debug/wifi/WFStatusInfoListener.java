/*
 * Callbacks for a debug link's log lines and connection state changes.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi;

/**
 * Wifi调试连接状态与日志的回调
 */
public interface WFStatusInfoListener {

    void printLog(String log);

    void connected();

    void disconnect();

    void reconnect();
}
