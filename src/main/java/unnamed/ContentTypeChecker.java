package unnamed;

import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;

import java.io.Closeable;
import java.io.IOException;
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
}
