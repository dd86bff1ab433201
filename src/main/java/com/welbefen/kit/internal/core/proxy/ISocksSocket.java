package com.welbefen.kit.internal.core.proxy;

import java.net.Socket;

/**
 * Gives a socket that goes through the secure tunnel's SOCKS proxy.
 */
public interface ISocksSocket {

    Socket getSocksSocket();
}
