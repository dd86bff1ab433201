/* Stand-in for the Xiaomi push SDK (not served): turns a message into the bytes of its wire format; with no SDK there is no wire format, so it gives none. */
package com.xiaomi.push;

public class b0 {
    public static byte[] f(gy message) {
        return null;
    }
}
