/*
 * A single-thread scheduler holds one pending finish task. Each onActivity cancels that task and
 * schedules a new one, and shutdown stops the scheduler so that no task runs afterwards. The
 * constructor starts the first countdown itself.
 */
package com.welbefen.kit.internal.qr;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Closes the scanning screen after five minutes without a scan, so the camera is not left on.
 */
public final class InactivityTimer {

    private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

    /**
     * Each timer has its own scheduler thread, which lasts until shutdown.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Activity activity;
    private ScheduledFuture<?> inactivityFuture;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /** Starts the five minutes again. */
    public synchronized void onActivity() {
        cancel();
        // Once the scheduler is shut down, no new countdown is scheduled.
        if (!executor.isShutdown()) {
            // The task fires on the scheduler thread, so finish is moved onto the UI thread.
            inactivityFuture = executor.schedule(() -> activity.runOnUiThread(activity::finish),
                    INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    private void cancel() {
        if (inactivityFuture != null) {
            inactivityFuture.cancel(true);
            inactivityFuture = null;
        }
    }

    public synchronized void shutdown() {
        cancel();
        executor.shutdownNow();
    }
}
