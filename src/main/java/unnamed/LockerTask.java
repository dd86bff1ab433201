/*
 * Runs onLocked while holding a lock from FileLocker on a file, falling back to default_locker in
 * the app files directory, and releases the lock in finally. The private constructor leaves
 * runWithLocker's anonymous subclass as the only way to build one.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public abstract class LockerTask implements Runnable {

    private Context context;

    private File lockFile;


    private Runnable beforeRunnable;


    /**
     * static synchronized serialises calls within this process on the class object; a null
     * runnable just takes and releases the lock.
     */
    public static synchronized void runWithLocker(Context context, File file, Runnable runnable) {
        new LockerTask(context, file) {
            @Override
            protected void onLocked(Context context) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        }.run();
    }


    private LockerTask(Context context, File file) {
        this.context = context;
        this.lockFile = file;
    }

    @Override
    public final void run() {
        FileLocker locker = null;
        try {
            if (this.lockFile == null) {
                this.lockFile = new File(context.getFilesDir(), "default_locker");
            }
            locker = FileLocker.acquire(context, lockFile);
            if (beforeRunnable != null) {
                beforeRunnable.run();
            }
            this.onLocked(context);
        } catch (IOException e) {
            // An IOException is rethrown as an unchecked exception. If acquiring the lock fails,
            // onLocked does not run.
            throw new RuntimeException(e);
        } finally {
            // locker stays null if acquire throws, so release is skipped.
            if (locker != null) {
                locker.release();
            }
        }
    }

    protected abstract void onLocked(Context context);
}
