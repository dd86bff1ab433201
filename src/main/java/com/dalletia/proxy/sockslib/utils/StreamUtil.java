/*
 * Blocking read helper for the SOCKS5 handshake, whose replies have known lengths.
 */
package com.dalletia.proxy.sockslib.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    /** Reads exactly length bytes; the stream ending first throws EOFException. */
    public static byte[] read(InputStream inputStream, int length) throws IOException {
        byte[] bytes = new byte[length];
        int count = 0;
        while (count < length) {
            // read may return fewer bytes than asked, so the loop resumes at count; e.g. for 4
            // wanted, reads of 3 then 1 finish it.
            int n = inputStream.read(bytes, count, length - count);
            if (n < 0) {
                throw new EOFException("End of stream after " + count + " of " + length + " bytes");
            }
            count += n;
        }
        return bytes;
    }
}
