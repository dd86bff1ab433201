package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The file helpers the share entry points and the downloaders use, as FileUtils2 does them.
 */
public final class FileUtils4 {

    private FileUtils4() {
    }

    public static void writeStreamToFile(File file, InputStream in) throws IOException {
        FileUtils2.writeStreamToFile(file, in);
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        return FileUtils2.getPath(context, uri);
    }

    public static boolean isTextFile(String filePath, String contentType) {
        return FileUtils2.isTextFile(filePath, contentType);
    }

    public static boolean isExcelFile(String filePath, String contentType) {
        return FileUtils2.isExcelFile(filePath, contentType);
    }

    public static boolean isPptFile(String filePath, String contentType) {
        return FileUtils2.isPowerPointFile(filePath, contentType);
    }

    public static boolean isWordFile(String filePath, String contentType) {
        return FileUtils2.isWordFile(filePath, contentType);
    }

    public static boolean isPdfFile(String filePath, String contentType) {
        return FileUtils2.isPdfFile(filePath, contentType);
    }

    public static String formatSize(long bytes) {
        return FileUtils2.formatFileSize(bytes);
    }

    public static String formatBytes(long bytes) {
        return FileUtils2.formatFileSize(bytes);
    }
}
