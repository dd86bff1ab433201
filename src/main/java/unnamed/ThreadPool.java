package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool that runs the navigation's background work.
 */
public final class ThreadPool {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ThreadPool() {
    }

    public static ExecutorService getInstance() {
        return EXECUTOR;
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
