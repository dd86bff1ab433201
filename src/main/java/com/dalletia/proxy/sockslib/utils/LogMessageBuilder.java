package com.dalletia.proxy.sockslib.utils;

/**
 * Formats bytes sent to or received from a SOCKS server for the log, e.g. "SEND: [05 01 00]".
 */
public class LogMessageBuilder {

    public enum MsgType {
        SEND, RECEIVE
    }

    public static String build(byte[] bytes, MsgType type) {
        StringBuilder builder = new StringBuilder(type.name()).append(": [");
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return builder.append(']').toString();
    }
}
