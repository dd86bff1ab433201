package unnamed;

import java.io.File;

/**
 * Directory helpers.
 */
public final class DirectoryUtils {

    private DirectoryUtils() {
    }

    /**
     * Makes sure dir exists as a directory, creating it and its parents when missing. Returns false
     * when it cannot be had.
     */
    public static boolean ensureDirectory(File dir) {
        if (dir.isDirectory()) {
            return true;
        }
        return dir.mkdirs() || dir.isDirectory();
    }
}
