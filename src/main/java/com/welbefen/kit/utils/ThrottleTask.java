/*
 * Carries a key, a Context and the scheduling state Throttle relies on: Throttle stamps activeTime
 * when a task reaches execute and measures its interval from it, and stores the ScheduledFuture
 * from scheduling so a later task can cancel it. run() here does nothing.
 */
package com.welbefen.kit.utils;

import android.content.Context;

import java.util.concurrent.ScheduledFuture;

/**
 * Task executed by {@link Throttle}
 * 
 *
 */
public class ThrottleTask implements Runnable {

    private long activeTime;

    private String key;

    private ScheduledFuture<?> scheduledFuture;

    private Context context;

    public ThrottleTask(String key, Context context) {
        super();
        this.key = key;
        this.context = context;
    }

    @Override
    public void run() {

    }

    public long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public ScheduledFuture<?> getScheduledFuture() {
        return scheduledFuture;
    }

    public void setScheduledFuture(ScheduledFuture<?> scheduledFuture) {
        this.scheduledFuture = scheduledFuture;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Does nothing if the task was never scheduled; otherwise a run that has not yet started will
     * not start.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        if (scheduledFuture != null) {
            scheduledFuture.cancel(mayInterruptIfRunning);
        }

    }

}
