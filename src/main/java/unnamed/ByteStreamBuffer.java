package unnamed;

/** internal buffer implementation. */
public class ByteStreamBuffer extends ByteTransport {

    /** internal stream holding the written bytes. */
    private ExposedByteArrayStream buffer;

    /**
     * reading position.
     */
    private int readPosition;

    /** constructor. */
    public ByteStreamBuffer(final int bufSize) {
        buffer = new ExposedByteArrayStream(bufSize);
    }

    /**
     * reads next bytes from this buffer.
     * @return number of bytes read.
     */
    @Override
    public int read(final byte[] readBuffer, final int offset, final int length) {
        // Reads straight from the stream's backing array. Only the first getCount() bytes are
        // valid.
        final byte[] raw = buffer.getBuffer();
        int size = length;
        // Clamps to the unread bytes. With 10 written, readPosition 8 and length 5, 2 bytes are
        // copied and 2 is returned. Once exhausted, 0 is returned.
        if (length > buffer.getCount() - readPosition) {
            size = buffer.getCount() - readPosition;
        }
        if (size > 0) {
            System.arraycopy(raw, readPosition, readBuffer, offset, size);
            readPosition += size;
        }
        return size;
    }

    /**
     * write bytes to internal buffer.
     * @param newContent
     *            new content bytes
     * @param offset
     *            pos
     * @param length
     *            bytes length.
     */
    @Override
    public void write(final byte[] newContent, final int offset, final int length) {
        // Appends without touching readPosition, so bytes written after a read are still returned
        // by later reads.
        buffer.write(newContent, offset, length);
    }

    /**
     * gets count of bytes internally.
     * @return bytes written
     */
    public int size() {
        // Counts every byte written, including bytes already read.
        return buffer.size();
    }

}
