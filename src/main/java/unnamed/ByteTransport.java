/*
 * Abstract byte reader and writer: subclasses supply read and write, and readAll calls read
 * repeatedly until the requested count arrives. The buffer accessors default to no buffer,
 * position 0 and a remaining count of -1.
 */
package unnamed;

import com.xiaomi.push.im;

public abstract class ByteTransport {
    public abstract void write(byte[] input, int index, int lengthToRead) throws im;

    public abstract int read(byte[] input, int index, int lengthToRead) throws im;

    public int getBytesRemaining() {
        return -1;
    }

    public byte[] getBuffer() {
        return null;
    }

    public int getBufferPosition() {
        return 0;
    }

    public void consumeBuffer(int length) {
    }

    public int readAll(byte[] buffer, int offset, int length) throws im {
        int bytesRead = 0;

        int returnCount;
        for(returnCount = 0; bytesRead < length; bytesRead += returnCount) {
            returnCount = this.read(buffer, offset + bytesRead, length - bytesRead);
            // A zero or negative count ends the loop with im instead of retrying forever, and the
            // message reports how many bytes arrived before that.
            if (returnCount <= 0) {
                throw new im("Cannot read. Remote side has closed. Tried to read " + length + " bytes, but only got " + bytesRead + " bytes.");
            }
        }

        return bytesRead;
    }

}
