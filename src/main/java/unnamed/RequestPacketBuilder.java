/*
 * Builds a binary request packet from four strings, a timestamp and an optional payload. The
 * appKey, channel, appName and the string form of y0.G(context) are each written with f1.k, in
 * that order. Then come a 4-byte big-endian Unix time in seconds, a 2-byte big-endian length, and
 * the payload bytes from f1.o. Any failure during building is passed to i1.s and yields an empty
 * array rather than an exception.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.col.n3.f1;
import com.amap.api.col.n3.i1;
import com.amap.api.col.n3.mf;
import com.amap.api.col.n3.y0;

import java.io.ByteArrayOutputStream;

public final class RequestPacketBuilder {
    private Context appContext;
    private String appKey;
    private String appName;
    private String channel;
    private String payload;

    public RequestPacketBuilder(Context context, String appKey, String channel, String appName) throws mf {
        // appName must be 1 to 256 characters; otherwise mf is thrown and nothing is stored.
        if (TextUtils.isEmpty(appName) || appName.length() > 256) {
            throw new mf("无效的参数 - IllegalArgumentException");
        }
        this.appContext = context.getApplicationContext();
        this.appKey = appKey;
        this.channel = channel;
        this.appName = appName;
    }

    public final byte[] build() {
        // Stays the empty array when anything below throws, so callers must treat length 0 as
        // failure.
        byte[] result = new byte[0];
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            f1.k(byteArrayOutputStream, this.appKey);
            f1.k(byteArrayOutputStream, this.channel);
            f1.k(byteArrayOutputStream, this.appName);
            f1.k(byteArrayOutputStream, String.valueOf(y0.G(this.appContext)));
            int seconds = 0;
            try {
                // Milliseconds divided by 1000 and cast to int, for example 1700000000123 ms
                // becomes 1700000000.
                seconds = (int) (System.currentTimeMillis() / 1000);
            } catch (Throwable ignored) {
            }
            // Big-endian order: a seconds value of 0x01020304 is written as bytes 01 02 03 04.
            byteArrayOutputStream.write(new byte[]{(byte) (seconds >> 24), (byte) (seconds >> 16), (byte) (seconds >> 8), (byte) seconds});
            byte[] lengthBytes;
            byte[] encoded = null;
            if (TextUtils.isEmpty(this.payload)) {
                // No payload is written as two zero bytes with nothing after them. A null result
                // from f1.o ends the same way.
                lengthBytes = new byte[]{(byte) 0, (byte) 0};
            } else {
                encoded = f1.o(this.payload);
                if (encoded == null) {
                    lengthBytes = new byte[]{(byte) 0, (byte) 0};
                } else {
                    int length = encoded.length;
                    // High byte then low byte, for example an encoded length of 300 becomes 1 and
                    // 44.
                    lengthBytes = new byte[]{(byte) (length / 256), (byte) (length % 256)};
                }
            }
            byteArrayOutputStream.write(lengthBytes);
            if (encoded != null) {
                byteArrayOutputStream.write(encoded);
            }
            result = byteArrayOutputStream.toByteArray();
        } catch (Throwable error) {
            i1.s(error, "se", "tds");
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Throwable closeError) {
                    closeError.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * The payload must be 1 to 65536 characters. It is optional, and build works without it.
     */
    public final void setPayload(String payload) throws mf {
        if (TextUtils.isEmpty(payload) || payload.length() > 65536) {
            throw new mf("无效的参数 - IllegalArgumentException");
        }
        this.payload = payload;
    }
}
