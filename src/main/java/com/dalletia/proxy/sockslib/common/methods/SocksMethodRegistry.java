package com.dalletia.proxy.sockslib.common.methods;

/**
 * The authentication methods this client knows: no authentication (0x00) and user name and
 * password (0x02).
 */
public class SocksMethodRegistry {

    public static final SocksMethod NO_AUTHENTICATION_REQUIRED = () -> 0x00;

    public static final SocksMethod USERNAME_PASSWORD = () -> 0x02;

    /** The known method with this byte, or null (e.g. 0xFF: no acceptable method). */
    public static SocksMethod getByByte(byte b) {
        if (b == NO_AUTHENTICATION_REQUIRED.getByte()) {
            return NO_AUTHENTICATION_REQUIRED;
        }
        if (b == USERNAME_PASSWORD.getByte()) {
            return USERNAME_PASSWORD;
        }
        return null;
    }
}
