/*
 * Extends ByteArrayOutputStream to expose its internal buffer and byte count without copying; only
 * the first getCount bytes are written data.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public class ExposedByteArrayStream extends ByteArrayOutputStream {
    public ExposedByteArrayStream() {
        super();
    }

    public ExposedByteArrayStream(int initSize) {
        super(initSize);
    }

    public int getCount() {
        return count;
    }

    public byte[] getBuffer() {
        return buf;
    }
}
