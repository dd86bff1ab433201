/*
 * Keeps one PowerManager behind a lazily built singleton. newWakeLock creates a platform wake lock
 * with the given flags and tag and wraps it in WakeLock, whose methods pass straight through to
 * it.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;

/**
 * Hands out the system's wake locks under a tag.
 */
public class WakeLockManager {

    /**
     * Volatile, together with the double check in getInstance, so only one instance is built and
     * other threads see it fully constructed.
     */
    private static volatile WakeLockManager instance;
    private final PowerManager powerManager;

    private WakeLockManager(Context context) {
        powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
    }

    public static WakeLockManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WakeLockManager.class) {
                if (instance == null) {
                    // Only the first call's context is used; contexts passed later are ignored.
                    instance = new WakeLockManager(context);
                }
            }
        }
        return instance;
    }

    public WakeLock newWakeLock(int flags, String tag) {
        return new WakeLock(powerManager.newWakeLock(flags, tag));
    }

    public static class WakeLock {
        private final PowerManager.WakeLock wakeLock;

        WakeLock(PowerManager.WakeLock wakeLock) {
            this.wakeLock = wakeLock;
        }

        public void setReferenceCounted(boolean counted) {
            wakeLock.setReferenceCounted(counted);
        }

        public void acquire(long timeout) {
            wakeLock.acquire(timeout);
        }

        public void acquire() {
            wakeLock.acquire();
        }

        /**
         * With reference counting on, which is the platform default, each acquire needs its own
         * release.
         */
        public void release() {
            wakeLock.release();
        }

        public boolean isHeld() {
            return wakeLock.isHeld();
        }
    }
}
