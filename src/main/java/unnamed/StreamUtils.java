package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading helpers of the little-endian binary mail formats.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * The unsigned 32-bit little-endian value at offset.
     */
    public static long getUInt32(byte[] data, int offset) {
        return (data[offset] & 0xFFL)
                | (data[offset + 1] & 0xFFL) << 8
                | (data[offset + 2] & 0xFFL) << 16
                | (data[offset + 3] & 0xFFL) << 24;
    }

    /**
     * Reads into buffer at offset at least min and at most max bytes, and returns how many were
     * read. The stream ending before min bytes is an EOFException.
     */
    public static int readAtLeast(InputStream in, byte[] buffer, int offset, int min, int max) throws IOException {
        int total = 0;
        while (total < min) {
            int n = in.read(buffer, offset + total, max - total);
            if (n < 0) {
                throw new EOFException("stream ended after " + total + " of " + min + " bytes");
            }
            total += n;
        }
        return total;
    }
}
