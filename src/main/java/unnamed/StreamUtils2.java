package unnamed;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams without passing on a failure to close.
 */
public final class StreamUtils2 {

    private StreamUtils2() {
    }

    /** Closes the stream if there is one; an IOException on close is dropped. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
