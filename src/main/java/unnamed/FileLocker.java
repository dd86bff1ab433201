package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * An exclusive lock on a file, shared between processes of the app. acquire waits until the lock
 * is held; release gives it up.
 */
public final class FileLocker {

    private final RandomAccessFile file;
    private final FileLock lock;

    private FileLocker(RandomAccessFile file, FileLock lock) {
        this.file = file;
        this.lock = lock;
    }

    public static FileLocker acquire(Context context, File lockFile) throws IOException {
        RandomAccessFile file = new RandomAccessFile(lockFile, "rw");
        try {
            return new FileLocker(file, file.getChannel().lock());
        } catch (IOException | RuntimeException e) {
            file.close();
            throw e;
        }
    }

    public void release() {
        try {
            if (lock.isValid()) {
                lock.release();
            }
        } catch (IOException ignore) {
        }
        try {
            file.close();
        } catch (IOException ignore) {
        }
    }
}
