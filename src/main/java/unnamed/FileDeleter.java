package unnamed;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Deletes files and folders, and tells the free space on external storage.
 */
public final class FileDeleter {

    private FileDeleter() {
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(File file) {
        return FileUtils2.deleteFile(file);
    }

    /** Bytes free for the app on external storage. */
    public static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
