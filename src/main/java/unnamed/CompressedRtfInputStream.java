/*
 * Decodes compressed RTF, either whole from a byte array through decompress or incrementally as an
 * InputStream. Both read a 16-byte header of four 32-bit fields: compressed size, raw size, magic
 * and CRC. Data is either stored and copied verbatim, or compressed: each flag byte governs eight
 * tokens, and each token is a literal byte or a two-byte back-reference into a 4096-byte circular
 * dictionary preloaded with INIT_DICT. The stream reads the header in its constructor; read then
 * calls fillBuffer, which dispatches on magic to decodeCompressed or readRawChunk. Both refill the
 * shared window, whose writePos and readPos wrap modulo 4096, and the CRC of the bytes after the
 * header is checked once input ends.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class CompressedRtfInputStream extends InputStream {
    protected static final int COMPRESSED_MAGIC = 0x75465a4c;
    protected static final int UNCOMPRESSED_MAGIC = 0x414c454d;
    protected static final int WINDOW_SIZE = 0x1000;
    protected static final int WINDOW_MASK = 0xfff;
    protected static byte[] INIT_DICT;
    protected static int[] CRC_TABLE;
    protected final InputStream input;
    protected final byte[] inBuffer;
    /**
     * The circular output window; its positions wrap with WINDOW_MASK, and back-reference offsets
     * index it directly.
     */
    protected final byte[] window = new byte[WINDOW_SIZE];
    protected int inputPos;
    protected int inputEnd;
    protected int crc;
    protected int writePos;
    protected int readPos;
    /**
     * Counts tokens so that every eighth one loads a fresh flag byte into flags, whose low bit
     * picks literal or reference.
     */
    protected int counter;
    protected int flags;
    /**
     * Compressed bytes still unread from input; a negative value at the end marker is reported as
     * a size mismatch.
     */
    protected int remainingCompressed;
    protected int compressedSize;
    protected int remainingRaw;
    protected int rawSize;
    protected int magic;
    protected int expectedCrc;

    public static int crc32(byte[] buffer, int pos, int length) {
        return CompressedRtfInputStream.crc32Update(buffer, pos, length, 0);
    }

    /**
     * A table-driven reflected CRC-32 step with one table lookup per byte; crc32 starts from 0 and
     * no final inversion is applied.
     */
    public static int crc32Update(byte[] buffer, int pos, int length, int crc) {
        int end = pos + length;
        while (pos < end) {
            crc = crc >>> 8 ^ CRC_TABLE[(buffer[pos] ^ crc) & 255];
            ++pos;
        }
        return crc;
    }

    public static byte[] decompress(byte[] data) {
        if (data == null || data.length < 16) {
            throw new IllegalArgumentException("Invalid compressed-RTF header");
        }
        int compressedSize = (int) StreamUtils.getUInt32(data, 0);
        int rawSize = (int) StreamUtils.getUInt32(data, 4);
        int magic = (int) StreamUtils.getUInt32(data, 8);
        int expectedCrc = (int) StreamUtils.getUInt32(data, 12);
        // The size field counts every byte after itself, so a 100-byte array must declare 96.
        if (compressedSize != data.length - 4) {
            throw new IllegalArgumentException("compressed data size mismatch");
        }
        if (magic == UNCOMPRESSED_MAGIC) {
            // In the stored form, rawSize bytes are copied from offset 16 and any trailing bytes
            // are ignored.
            if (rawSize < 0 || rawSize > data.length - 16) {
                throw new IllegalArgumentException("uncompressed data size mismatch");
            }
            byte[] result = new byte[rawSize];
            System.arraycopy(data, 16, result, 0, rawSize);
            return result;
        }
        if (magic != COMPRESSED_MAGIC) {
            throw new IllegalArgumentException("Unknown compression type (magic number " + magic + ")");
        }
        // The checksum covers everything after the 16-byte header.
        if (expectedCrc != CompressedRtfInputStream.crc32(data, 16, data.length - 16)) {
            throw new IllegalArgumentException("compressed-RTF CRC32 failed");
        }
        byte[] dict = INIT_DICT;
        // every reference takes two input bytes and yields at most 17 output bytes
        if (rawSize < 0 || rawSize > (long) (data.length - 16) * 17 / 2
                || rawSize > Integer.MAX_VALUE - dict.length) {
            throw new IllegalArgumentException("uncompressed data size mismatch");
        }
        // Prefixing out with the dictionary makes out indices match window positions modulo 4096,
        // so early references can reach the preset text.
        int outPos = dict.length;
        byte[] out = new byte[outPos + rawSize];
        System.arraycopy(dict, 0, out, 0, outPos);
        int inPos = 16;
        try {
            int count = 0;
            int flagByte = 0;
            while (true) {
                // Every eighth token reads a new flag byte, whose bits are then used from least
                // significant upward.
                if ((count++ & 7) == 0) {
                    flagByte = data[inPos];
                    ++inPos;
                } else {
                    flagByte >>= 1;
                }
                if ((flagByte & 1) == 0) {
                    out[outPos] = data[inPos];
                    ++outPos;
                    ++inPos;
                    continue;
                }
                int high = data[inPos] & 255;
                byte low = data[inPos + 1];
                inPos += 2;
                int length = (low & 15) + 2;
                // 12-bit offset into the circular dictionary, resolved against the current output position
                int offset = high << 4 | (low & 255) >>> 4 | outPos & ~0xfff;
                // Example: high 0x12 and low 0x34 give window offset 0x123 and length 6; with
                // outPos 0x1205 the base 0x1000 makes it 0x1123, which lies behind outPos and is
                // copied. An offset ahead of outPos points into the previous 4096-byte block.
                if (offset >= outPos) {
                    // a reference to the current position marks the end of the data
                    if (offset == outPos) {
                        break;
                    }
                    offset -= 4096;
                }
                int end = offset + length;
                // Copying one byte at a time lets a reference overlap the bytes it is producing,
                // which repeats short runs.
                for (; offset < end; offset++) {
                    out[outPos] = out[offset];
                    ++outPos;
                }
            }
        }
        catch (IndexOutOfBoundsException ex) {
            // Running past the end of data or out stops decoding, and that is accepted only when
            // rawSize is 0.
            if (rawSize != 0) {
                throw new IllegalArgumentException("uncompressed data size mismatch");
            }
        }
        // The result leaves out the dictionary prefix.
        byte[] result = new byte[rawSize];
        System.arraycopy(out, INIT_DICT.length, result, 0, rawSize);
        return result;
    }

    static {
        try {
            // The preset dictionary text as ASCII bytes; both decoders place it ahead of the first
            // output byte.
            CompressedRtfInputStream.INIT_DICT = "{\\rtf1\\ansi\\mac\\deff0\\deftab720{\\fonttbl;}{\\f0\\fnil \\froman \\fswiss \\fmodern \\fscript \\fdecor MS Sans SerifSymbolArialTimes New RomanCourier{\\colortbl\\red0\\green0\\blue0\r\n\\par \\pard\\plain\\f0\\fs20\\b\\i\\u\\tab\\tx".getBytes("US-ASCII");
        }
        catch (UnsupportedEncodingException ex) {
        }
        CompressedRtfInputStream.CRC_TABLE = new int[256];
        // Fills the 256-entry lookup table for the reflected polynomial 0xEDB88320 by shifting
        // each byte value eight times.
        for (int i = 0; i < 256; ++i) {
            int crc = i;
            for (int j = 0; j < 8; ++j) {
                int bit = crc & 1;
                crc >>>= 1;
                if (bit != 1) continue;
                crc ^= 0xEDB88320;
            }
            CompressedRtfInputStream.CRC_TABLE[i] = crc;
        }
    }

    public CompressedRtfInputStream(InputStream in) throws IOException {
        this.input = in;
        byte[] buffer = new byte[WINDOW_SIZE];
        this.inBuffer = buffer;
        // Reads the 16 header bytes into inBuffer. inputPos and inputEnd stay 0, so the header
        // never enters the CRC and the first fill starts from an empty buffer.
        StreamUtils.readAtLeast(in, buffer, 0, 16, 16);
        this.readHeader();
    }

    @Override
    public int available() throws IOException {
        // Counts unread bytes in the window. Example: writePos 10 and readPos 4090 give (10 -
        // 4090) & 0xfff = 16.
        return this.writePos - this.readPos & WINDOW_MASK;
    }

    @Override
    public void close() throws IOException {
        // With both positions at -1, the next read reaches fillBuffer, which then throws.
        this.writePos = -1;
        this.readPos = -1;
        this.input.close();
    }

    public int getCompressedSize() {
        return this.compressedSize;
    }

    public int getRawSize() {
        return this.rawSize;
    }

    protected void readHeader() throws IOException {
        // The size field counts the bytes after itself, and the 12 header bytes that follow are
        // already read, so this leaves only the body.
        this.compressedSize = this.remainingCompressed = (int) StreamUtils.getUInt32(this.inBuffer, 0) - 12;
        this.rawSize = this.remainingRaw = (int) StreamUtils.getUInt32(this.inBuffer, 4);
        this.magic = (int) StreamUtils.getUInt32(this.inBuffer, 8);
        this.expectedCrc = (int) StreamUtils.getUInt32(this.inBuffer, 12);
        if (this.magic == COMPRESSED_MAGIC) {
            int n = INIT_DICT.length;
            // Decoding begins right after the dictionary text, with nothing yet unread.
            this.writePos = n;
            this.readPos = n;
            System.arraycopy(INIT_DICT, 0, this.window, 0, n);
        } else if (this.magic != UNCOMPRESSED_MAGIC) {
            throw new IOException("Unknown compression type (magic number " + this.magic + ")");
        } else if (this.rawSize < 0) {
            throw new IOException("uncompressed data size mismatch");
        }
    }

    protected boolean fillBuffer() throws IOException {
        if (this.readPos < 0) {
            throw new IOException("stream has been closed");
        }
        return this.magic == COMPRESSED_MAGIC ? this.decodeCompressed() : this.readRawChunk();
    }

    protected boolean decodeCompressed() throws IOException {
        // Input has run out without an end marker, and the checksum is still checked before the
        // end of data is reported.
        if (this.remainingCompressed == 0 && this.inputPos == this.inputEnd) {
            if (this.expectedCrc != this.crc) {
                throw new IOException("compressed-RTF CRC32 failed");
            }
            return false;
        }
        do {
            int nextByte;
            boolean newFlags = (this.counter++ & 7) == 0;
            int buffered = this.inputEnd - this.inputPos;
            // a new flag byte plus a two-byte reference may be needed
            int needed = newFlags ? 3 : 2;
            // Keeps the whole token contiguous at the front of inBuffer: up to two leftover bytes
            // move to index 0 and fresh input is read behind them.
            if (buffered < needed) {
                if (buffered > 0) {
                    this.inBuffer[0] = this.inBuffer[this.inputPos];
                    if (buffered > 1) {
                        this.inBuffer[1] = this.inBuffer[this.inputPos + 1];
                    }
                }
                int n = StreamUtils.readAtLeast(this.input, this.inBuffer, buffered, needed - buffered, this.inBuffer.length - buffered);
                this.inputEnd = buffered + n;
                this.inputPos = 0;
                // Only the newly read bytes are counted and folded into the CRC.
                this.remainingCompressed -= n;
                this.crc = CompressedRtfInputStream.crc32Update(this.inBuffer, buffered, n, this.crc);
            }
            if (newFlags) {
                this.flags = this.inBuffer[this.inputPos++];
            } else {
                // The sign-extending shift does no harm, since only bits 0 to 7 of each flag byte
                // are ever tested.
                this.flags >>= 1;
            }
            if ((this.flags & 1) == 0) {
                // writePos is below 4096 here because it starts at the dictionary length and is
                // masked after every token.
                this.window[this.writePos++] = this.inBuffer[this.inputPos++];
            } else {
                nextByte = this.inBuffer[this.inputPos] & 0xFF;
                int byteC = this.inBuffer[this.inputPos + 1] & 0xFF;
                this.inputPos += 2;
                // Unlike decompress, no base adjustment is needed, because window indices already
                // are positions modulo 4096; the length ranges from 2 to 17.
                int copyOffset = nextByte << 4 | byteC >>> 4;
                int length = (byteC & 0xF) + 2;
                // At the end marker, the rest of the declared compressed input is read only to
                // extend the CRC, which must then match the header.
                if (copyOffset == this.writePos) {
                    if (this.remainingCompressed < 0) {
                        throw new IOException("compressed data size mismatch");
                    }
                    while (this.remainingCompressed > 0) {
                        int n = Math.min(this.remainingCompressed, this.inBuffer.length);
                        this.inputEnd = n;
                        this.inputEnd = StreamUtils.readAtLeast(this.input, this.inBuffer, 0, n, n);
                        this.crc = CompressedRtfInputStream.crc32Update(this.inBuffer, 0, this.inputEnd, this.crc);
                        this.remainingCompressed -= this.inputEnd;
                    }
                    this.inputEnd = 0;
                    this.inputPos = 0;
                    if (this.expectedCrc != this.crc) {
                        throw new IOException("compressed-RTF CRC32 failed");
                    }
                    // Reports whether this call produced any unread bytes.
                    return this.writePos != this.readPos;
                }
                int end = copyOffset + length;
                while (copyOffset < end) {
                    this.window[this.writePos++ & WINDOW_MASK] = this.window[copyOffset++ & WINDOW_MASK];
                }
            }
            this.writePos &= WINDOW_MASK;
        } while ((this.readPos - this.writePos & WINDOW_MASK) >= 17);
        return true;
    }

    @Override
    public int read() throws IOException {
        int value;
        if (this.readPos != this.writePos || this.fillBuffer()) {
            // Masking to 0..255 keeps a data byte from reading as -1, the end-of-stream value.
            value = this.window[this.readPos] & 0xFF;
            this.readPos = this.readPos + 1 & WINDOW_MASK;
            return value;
        }
        value = -1;
        return value;
    }

    protected boolean readRawChunk() throws IOException {
        // In the stored form, this refills the window from position 0 with at most one window of
        // the bytes still owed.
        int remainingChunk = Math.min(this.remainingRaw, WINDOW_SIZE);
        int n = this.input.read(this.window, 0, remainingChunk);
        // An early end while bytes are still owed is an error; with none owed, the zero-length
        // read ends the stream.
        if (n <= 0) {
            if (this.remainingRaw != 0) {
                throw new EOFException("unexpected end of stream");
            }
            return false;
        }
        this.readPos = 0;
        this.writePos = n & WINDOW_MASK;
        this.remainingRaw -= n;
        return true;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        if (count == 0) {
            return 0;
        }
        if (this.readPos != this.writePos || this.fillBuffer()) {
            int n = Math.min(count, this.available());
            // After a successful fill, a zero from available() means the pointers coincide on a
            // full window, so up to all 4096 bytes are returned.
            int length = n != 0 ? n : Math.min(count, WINDOW_SIZE);
            // The number of bytes before the window wraps. Example: readPos 4090 and length 10
            // copy 6 bytes from the end, then 4 from index 0, leaving readPos at 4.
            int available = WINDOW_SIZE - this.readPos;
            if (length <= available) {
                System.arraycopy(this.window, this.readPos, buffer, offset, length);
            } else {
                System.arraycopy(this.window, this.readPos, buffer, offset, available);
                System.arraycopy(this.window, 0, buffer, offset + available, length - available);
            }
            this.readPos = this.readPos + length & WINDOW_MASK;
            return length;
        }
        return -1;
    }
}
