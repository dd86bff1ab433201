package com.welbefen.kit.internal.core.socket.sockslib.client;

import java.net.InetSocketAddress;

/**
 * A SOCKS5 proxy: its address and the user name and password it asks for (RFC 1929).
 */
public class Socks5 {

    private final InetSocketAddress address;
    private final String username;
    private final String password;

    public Socks5(InetSocketAddress address, String username, String password) {
        this.address = address;
        this.username = username;
        this.password = password;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
