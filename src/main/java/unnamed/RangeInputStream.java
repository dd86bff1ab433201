/*
 * Reads a bounded window of bytes from a file or a byte array and stops at the window end. Every
 * constructor funnels into open, which skips to the start offset and records start, length,
 * position and mark. available() derives the bytes left from those fields, and read, skip and
 * readBytes all cap their work against it. Copies made by slice, peek or the copy constructor
 * reopen the same file or array independently at the current position, so they never move this
 * stream. The little-endian and string readers build on readUnsignedByte and readBytes.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RangeInputStream extends InputStream {
    InputStream stream;
    long        length;
    /**
     * Each of the file and byte-array constructors keeps its own source, so copies can reopen that
     * source from its beginning.
     */
    byte[] data;
    File   file;
    /**
     * position, mark and start are absolute offsets into the source, so the bytes left equal
     * length minus (position - start).
     */
    long position;
    long mark;
    long start;

    public RangeInputStream(byte[] data) throws IOException {
        this(data, 0, data.length);
    }

    public RangeInputStream(String filePath) throws IOException {
        this(new File(filePath));
    }

    public RangeInputStream(String filePath, long start, long length) throws IOException {
        this(new File(filePath), start, length);
    }

    public RangeInputStream(File filePath) throws IOException {
        this(filePath, 0L, filePath.length());
    }

    public RangeInputStream(File filePath, long start, long length) throws IOException {
        this.file = filePath;
        open(new FileInputStream(filePath), start, length);
    }

    public RangeInputStream(byte[] data, long start, long length) throws IOException {
        this.data = data;
        open(new ByteArrayInputStream(data), start, length);
    }

    void open(InputStream stream, long start, long length) throws IOException {
        if (stream instanceof FileInputStream) {
            // Windows of 16 bytes or fewer read the file directly. Larger windows get a buffer no
            // bigger than the window, e.g. 100 bytes for a 100-byte window and 4096 bytes for
            // anything of 4096 bytes or more.
            if(length>16) {
                // Use a buffered reader with enough buffer size to represent the section.
                int sz = 4 * 1024;
                if (length < sz) {
                    sz = (int) length;
                }
                stream = new BufferedInputStream(stream, sz);
            }
        }

        this.stream=stream;
        // length briefly holds start while position and start are still zero, so available()
        // equals start and skip can move exactly that far; e.g. start 100 allows a 100-byte skip.
        // Afterwards the real length is set and position is reset to start.
        this.length=start;

        long bytesToSkip = start;
        // A source shorter than the offset cannot reach it, and the constructor fails.
        if(skip(bytesToSkip)!=bytesToSkip)
            throw new IOException("can't skip to offset "+start+" in stream");

        this.length=length;
        this.start=start;
        position = start;
        mark = start;
    }

    /**
     * from is relative to the current position, and to == -1 means up to the window end. Returns null
     * if the source cannot be reopened.
     */
    public InputStream slice(long from, long to) {
        if(from<0) throw new IllegalArgumentException("start < 0");
        // With to = -1 the slice runs to the end of this window; e.g. 10 bytes into a 50-byte
        // window, to becomes 40, so slice(5, -1) covers 35 bytes.
        if(to==-1) to = length - (position - start);
        try {
            return new RangeInputStream(this, from, to - from);
        } catch(IOException e) {
            return null;
        }
    }

    public RangeInputStream(RangeInputStream source) throws IOException {
        this(source, 0, source.available());
    }

    public RangeInputStream(RangeInputStream source, long start, long length) throws IOException {
        this.file = source.file;
        this.data = source.data;

        // A fresh stream is opened on the file or array, positioned at the source's absolute
        // position plus the offset.
        open(this.file !=null?new FileInputStream(this.file):new ByteArrayInputStream(this.data), source.position+start, length);

    }

    @Override
    public int read() throws IOException {
        // Reads stop at the window end even when the source holds more bytes.
        if(available()>0) {
            position++;
            return stream.read();
        }

        return -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int available = available();

        if (available > 0) {
            int n = stream.read(b, off, Math.min(len, available));

            position+=n;
            return n;
        }

        return -1;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @Override
    protected void finalize() throws Throwable {
        // Closing on finalization releases the underlying stream if the caller never closed it.
        close();
        super.finalize();
    }

    @Override
    public int available() throws IOException {
        // Capped at Integer.MAX_VALUE because the window length is a long.
        return (int)Math.min(length-(position - start), Integer.MAX_VALUE);
    }

    public long getLength() {
        return length;
    }

    @Override
    public synchronized void mark(int readlimit) {
        stream.mark(readlimit);
        // The mark is kept both in the wrapped stream and as a position, so reset can restore the
        // count. It only works when markSupported is true.
        mark = position;
    }

    @Override
    public long skip(long n) throws IOException {
        if(n<=0) return 0;
        long skip = Math.min(n, available());
        long skipped = 0;
        // The underlying skip may move fewer bytes than asked, so this loops until the capped
        // amount is done or a call skips nothing.
        while(skipped < skip) {
            long return_skipped = stream.skip(skip - skipped);
            if(return_skipped==0)
                break;
            skipped+=return_skipped;
        }

        // Increase counter
        position+=skipped;

        return skipped;
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public synchronized void reset() throws IOException {
        stream.reset();
        position = mark;
    }

    public byte[] readBytes(int size) throws IOException {
        if(size>available())
            throw new EOFException("Unexpected end of stream");

        byte[] buffer = new byte[size];
        fillBuffer(buffer, 0, size);

        return buffer;
    }

    public long getPosition() {
        return position;
    }

    void fillBuffer(byte[] b, int offset, int count) throws IOException {
        int pos=0;
        while(pos<count) {
            int read = read(b, offset + pos, count - pos);
            if(read<0)
                throw new EOFException("Unexpected end of stream");

            pos+=read;
        }
    }

    public int readUnsignedByte() throws IOException {
        int value = read();
        if(value<0)
            throw new EOFException("Unexpected end of stream");

        return value;
    }

    public int readShortLe() throws IOException {
        // The low byte comes first: bytes 0x34 then 0x12 give 0x1234.
        return readUnsignedByte() | (readUnsignedByte()<<8);
    }

    public long readIntLe() throws IOException {
        // The mask keeps the result unsigned, so four 0xFF bytes give 4294967295 rather than -1.
        return (readUnsignedByte() | (readUnsignedByte()<<8) | (readUnsignedByte()<<16) | (readUnsignedByte()<<24)) & 0xffffffffL;
    }

    public long readLongLe() throws IOException {
        // The first four bytes form the low half and the next four the high half, since Java
        // evaluates the operands left to right.
        return (readIntLe() | (readIntLe()<<32));
    }

    void readFully(byte[] b) throws IOException {
        fillBuffer(b, 0, b.length);
    }

    public byte[] readAll() throws IOException {
        return peek(-1);
    }

    public byte[] peek(int max) throws IOException {
        int available = available();
        // A negative max means no limit; otherwise the result is the smaller of max and the bytes
        // left.
        if(max>-1 && max<available)
            available = max;

        // Read through a copy so this stream's position stays unchanged.
        RangeInputStream s = new RangeInputStream(this);
        try {
            return s.readBytes(available);
        } finally {
            s.close();
        }
    }

    public String readString(int size) throws IOException {
        return ContentTypeChecker.decodeString(readBytes(size), 0, size);
    }

    public String readLocalizedString(int size) throws IOException {
        return ContentTypeChecker.decodeLocalizedString(readBytes(size), 0, size);
    }

    @Override
    public String toString() {
        try {
            // Shows at most the first 512 bytes without consuming them.
            return ContentTypeChecker.formatBytes(peek(512), 0, available(), 512);
        } catch (IOException e) {
            return "ERROR: "+e;
        }
    }
}
