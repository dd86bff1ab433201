package com.dalletia.proxy.sockslib.common;

/**
 * No user name and password: the client asks for no authentication.
 */
public class AnonymousCredentials implements Credentials {

    @Override
    public String getUsername() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }
}
