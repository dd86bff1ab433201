package unnamed;

/**
 * Sizes of app packages as text, as FileUtils2 writes them.
 */
public final class FileHelper {

    private FileHelper() {
    }

    public static String formatSize(long size) {
        return FileUtils2.formatFileSize(size);
    }
}
