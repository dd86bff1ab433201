/*
 * Read-only byte source over the window [position, limit) of an array set by wrap or reset; reads
 * copy bytes out and advance position, and writing throws.
 */
package unnamed;

public final class ByteBufferSource extends ByteTransport {

    private byte[] buffer;
    private int position;
    private int limit;


    @Override
    public int read(byte[] data, int offset, int maxLength) {
        int len = getBytesRemaining();
        // Example: after reset(buf, 2, 5), position is 2 and limit 7; a read with maxLength 10
        // copies 5 bytes and returns 5, and the next read returns 0.
        if (maxLength > len) {
            maxLength = len;
        }
        if (maxLength > 0) {
            System.arraycopy(this.buffer, this.position, data, offset, maxLength);
            consumeBuffer(maxLength);
        }
        return maxLength;
    }


    @Override
    public void consumeBuffer(int bytesUsed) {
        this.position += bytesUsed;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) {
        throw new UnsupportedOperationException("No writing allowed!");
    }

    @Override
    public byte[] getBuffer() {
        return this.buffer;
    }

    @Override
    public int getBufferPosition() {
        return this.position;
    }

    @Override
    public int getBytesRemaining() {
        return this.limit - this.position;
    }

    public void wrap(byte[] buf) {
        this.reset(buf, 0, buf.length);
    }

    public void reset(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.position = offset;
        this.limit = offset + length;
    }
}
