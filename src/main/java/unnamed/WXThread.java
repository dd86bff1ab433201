package unnamed;

import android.util.Log;

/**
 * Runs posted work so that an exception in one task is logged instead of ending the thread.
 */
public final class WXThread {

    private WXThread() {
    }

    public static Runnable wrap(final Runnable runnable) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    Log.e("WXThread", "task failed", e);
                }
            }
        };
    }
}
