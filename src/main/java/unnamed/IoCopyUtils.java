package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public class IoCopyUtils {

    /**
     * The default buffer size to use.
     */
    private static final int    BUFFER_SIZE       = 1024 * 4;

    private static final int    SMALL_BUFFER_SIZE = 1024 * 2;

    /**
     * Represents the end-of-file (or stream).
     */
    public static final int EOF = -1;


    /**
     * Copy bytes from an <code>InputStream</code> to an <code>OutputStream</code>.
     *
     * @param input the <code>InputStream</code> to read from
     * @param output the <code>OutputStream</code> to write to
     * @return the number of bytes copied, or -1 if it does not fit in an int
     * @throws IOException In case of an I/O problem
     */
    public static int copy(InputStream input, OutputStream output) throws IOException {
        // Counts in a long so that streams over Integer.MAX_VALUE bytes report -1 rather than a
        // wrapped count. The copy itself still runs to the end.
        long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * Character counterpart of the byte copy. It copies everything and returns -1 once the count
     * passes Integer.MAX_VALUE.
     */
    public static int copy(Reader input, Writer output) throws IOException{
        long count = copyLargeChars(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }


    /**
     * Copy bytes from an <code>InputStream</code> to an <code>OutputStream</code>.
     *
     * @param input      the <code>InputStream</code> to read from
     * @param output     the <code>OutputStream</code> to write to
     * @param bufferSize the bufferSize used to copy from the input to the output
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     */
    public static long copyWithBufferSize(InputStream input, OutputStream output, int bufferSize) throws IOException {
        // bufferSize must be positive. A negative size throws. A zero-length buffer makes read
        // return 0 each time, so EOF is never reached.
        byte[] buffer = new byte[bufferSize];
        return copyWithBuffer(input, output, buffer);
    }


    /**
     * Reads until EOF and writes exactly the n bytes each read returned. Neither stream is flushed
     * or closed here.
     */
    public static long copyWithBuffer(InputStream input, OutputStream output, byte[] buffer) throws IOException{
        long count = 0;
        int n;
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static long copyCharsWithBuffer(Reader input, Writer output, char[] buffer) throws IOException {
        long count = 0;
        int n;
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Ignores null and swallows any exception from close, so it can be called from a finally
     * block.
     */
    public static void closeReaderQuietly(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
            }
        }
    }

    public static void closeInputQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }

    public static void closeOutputQuietly(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copy bytes from a large (over 2GB) <code>InputStream</code> to an <code>OutputStream</code>
     * using a buffer of the default size.
     *
     * @param input the <code>InputStream</code> to read from
     * @param output the <code>OutputStream</code> to write to
     * @return the number of bytes copied
     * @throws IOException In case of an I/O problem
     */
    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        // Uses the 4 KiB default buffer (1024 * 4 = 4096 bytes).
        long count = copyWithBufferSize(input, output, BUFFER_SIZE);
        return count;
    }

    public static long copyLargeChars(Reader input, Writer output) throws IOException {
        long count = copyCharsWithBuffer(input, output, new char[BUFFER_SIZE]);
        return count;
    }

}
