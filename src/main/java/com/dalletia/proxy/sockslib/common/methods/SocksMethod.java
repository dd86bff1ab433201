package com.dalletia.proxy.sockslib.common.methods;

/**
 * A SOCKS5 authentication method, named by its method byte.
 */
public interface SocksMethod {
    int getByte();
}
