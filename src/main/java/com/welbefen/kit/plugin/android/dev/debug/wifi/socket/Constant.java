/*
 * Holds the debug link's host and port and the sync type codes; every field except
 * MX_SYNC_UPDATE_TYPE is mutable.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi.socket;

/**
 * Wifi调试的连接地址与同步方式
 */
public class Constant {

    public static String SERVER_HOST = "";

    public static int SERVER_PORT = 0;

    /** 全量同步 */
    public static final int MX_SYNC_UPDATE_TYPE = 1;

    /** 服务器下发的updateAll */
    public static int MX_SYNC_UPDATE_ALL_TYPE = 0;
}
