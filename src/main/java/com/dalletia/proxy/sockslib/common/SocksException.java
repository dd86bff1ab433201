/*
 * IOException raised when the SOCKS5 handshake is refused or fails.
 */
package com.dalletia.proxy.sockslib.common;

import java.io.IOException;

public class SocksException extends IOException {

    private static final long serialVersionUID = 1L;

    public SocksException(String message) {
        super(message);
    }
}
