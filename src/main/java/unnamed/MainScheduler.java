/*
 * Hands out RxAndroid's main-thread scheduler under several names, so callers can move observers
 * onto the UI thread.
 */
package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The scheduler that runs work on Android's main thread (RxAndroid's).
 */
public final class MainScheduler {

    private MainScheduler() {
    }

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * get, c and getInstance all delegate to mainThread and return the same scheduler.
     */
    public static Scheduler get() {
        return mainThread();
    }

    public static Scheduler c() {
        return mainThread();
    }

    public static Scheduler getInstance() {
        return mainThread();
    }
}
