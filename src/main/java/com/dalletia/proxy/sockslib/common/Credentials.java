package com.dalletia.proxy.sockslib.common;

/**
 * What a SOCKS5 client authenticates with; a null user name means no authentication.
 */
public interface Credentials {
    String getUsername();

    String getPassword();
}
