package unnamed;

import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Mail parts that are kept out of the download records and never opened: RTF bodies.
 */
public final class ContentTypeChecker {

    private ContentTypeChecker() {
    }

    public static boolean isExcludedType(String contentType) {
        String type = MimeUtils.baseContentType(contentType);
        return "text/rtf".equals(type) || "application/rtf".equals(type);
    }

    /**
     * Closes every part, going on after a failure; the first IOException is thrown at the end.
     */
    public static void closeParts(List<? extends Closeable> parts) throws IOException {
        closeAll(parts.toArray(new Closeable[0]));
    }

    public static void closeResources(Closeable... resources) throws IOException {
        closeAll(resources);
    }

    /**
     * Null entries are skipped.
     */
    public static void closeAll(Closeable... closeables) throws IOException {
        IOException first = null;
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                if (first == null) {
                    first = e;
                }
            }
        }
        if (first != null) {
            throw first;
        }
    }

    /**
     * An 8-bit string of at most length bytes from offset, ending at the first NUL byte.
     */
    public static String decodeString(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, textLength(bytes, offset, length), java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /**
     * Like decodeString, in the platform's default charset.
     */
    public static String decodeLocalizedString(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, textLength(bytes, offset, length), java.nio.charset.Charset.defaultCharset());
    }

    private static int textLength(byte[] bytes, int offset, int length) {
        int end = Math.min(offset + length, bytes.length);
        int i = offset;
        while (i < end && bytes[i] != 0) {
            i++;
        }
        return i - offset;
    }

    /**
     * Hex dump of length bytes from offset, showing at most max of them; "..." marks a cut.
     */
    public static String formatBytes(byte[] bytes, int offset, int length, int max) {
        int count = Math.min(Math.min(length, max), bytes.length - offset);
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[offset + i] & 0xFF));
        }
        if (length > count) {
            sb.append(" ...");
        }
        return sb.append(']').toString();
    }

    /**
     * Copies len bytes, or everything up to the end when len is negative, then closes the streams
     * the flags name, even when copying fails.
     */
    public static void copyStream(InputStream in, OutputStream out, long len, boolean closeIn, boolean closeOut) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            long copied = 0;
            while (len < 0 || copied < len) {
                int max = len < 0 ? buffer.length : (int) Math.min(buffer.length, len - copied);
                int n = in.read(buffer, 0, max);
                if (n == -1) {
                    break;
                }
                out.write(buffer, 0, n);
                copied += n;
            }
        } finally {
            try {
                if (closeIn) {
                    in.close();
                }
            } finally {
                if (closeOut) {
                    out.close();
                }
            }
        }
    }
}
