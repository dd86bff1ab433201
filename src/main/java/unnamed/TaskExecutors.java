/*
 * Gives two shared executors: an unbounded cached pool for background work, and one that posts
 * work to the main looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The executors tasks run on: a shared background pool, and the main (UI) thread.
 */
public final class TaskExecutors {

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private static final Executor UI_THREAD = new Executor() {
        private Handler handler;

        @Override
        public synchronized void execute(Runnable command) {
            // The main-thread Handler is made on first use, and execute is synchronized so that
            // concurrent first calls create only one.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(command);
        }
    };

    public static Executor background() {
        return BACKGROUND;
    }

    public static Executor uiThread() {
        return UI_THREAD;
    }
}
