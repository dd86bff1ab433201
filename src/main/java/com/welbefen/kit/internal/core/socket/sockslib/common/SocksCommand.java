package com.welbefen.kit.internal.core.socket.sockslib.common;

/**
 * 
 * This enum defines command types of SOCKS5
 * 
 */
public enum SocksCommand {
    CONNECT(1),
    BIND(2),
    UDP_ASSOCIATE(3);

    /**
     * The SOCKS5 request CMD code, 1 to 3.
     */
    private int value;

    private SocksCommand(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
