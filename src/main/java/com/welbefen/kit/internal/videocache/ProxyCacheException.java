/*
 * Checked exception for proxy cache operations whose message always ends with a fixed suffix, so
 * "timeout" becomes "timeout. Version: ProxyCacheException". The cause-only constructor uses "No
 * explanation error" as the message.
 */
package com.welbefen.kit.internal.videocache;

/**
 * Exception that occurs while some operations on proxy.
 */
public class ProxyCacheException extends Exception {

    private static final String LIBRARY_VERSION = ". Version: ProxyCacheException";

    public ProxyCacheException(String message) {
        super(message + LIBRARY_VERSION);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message + LIBRARY_VERSION, cause);
    }

    public ProxyCacheException(Throwable cause) {
        super("No explanation error" + LIBRARY_VERSION, cause);
    }
}
