package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public final class FileUtils3 {

    private FileUtils3() {
    }

    /**
     * Closes the stream when there is one, ignoring a failure to close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignore) {
        }
    }

    /**
     * Makes sure file exists, creating an empty one when missing. Returns false when it cannot.
     */
    public static boolean createFile(File file) {
        if (file.exists()) {
            return true;
        }
        try {
            return file.createNewFile() || file.exists();
        } catch (IOException e) {
            return false;
        }
    }
}
