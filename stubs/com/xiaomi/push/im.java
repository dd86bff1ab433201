/* Stand-in for the Xiaomi push SDK (not served): the exception its byte transports throw when a read or write cannot be done. */
package com.xiaomi.push;

public class im extends Exception {

    public im(String message) {
        super(message);
    }
}
