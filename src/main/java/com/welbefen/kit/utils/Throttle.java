package com.welbefen.kit.utils;

import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 
 * this class support three priority throttle mode. First Priority mode,Last Priority mode and Schedule Priority mode.
 * 
 *
 */
public class Throttle {

    /**
     * Every constructor overwrites mode. An unknown mode makes execute do nothing.
     */
    private int mode = THROTTLE_MODE_PRIORITY_FIRST;

    private int delay;

    private int interval;

    private ScheduledExecutorService sched = ThreadPoolManager.getGlobalScheduledThreadPool();

    private ThrottleTask lastThrottleTask;

    private ThrottleTask timekeeperTask;

    private ScheduledFuture<?> scheduledFuture;

    // if use schedule mode in delay time,the schedule time by the schedule delay.
    private long scheduleDelay = 3000;

    // if the discard mode enable, a task arriving within the interval replaces the last task,
    // so the interval is measured from the newest task.
    // in last priority mode, it also decides whether the interval is measured from the last task
    // (discardMode = true) or from the task that started the interval (discardMode = false).

    private boolean discardMode = true;

    public static final int THROTTLE_MODE_PRIORITY_FIRST = 0;

    public static final int THROTTLE_MODE_PRIORITY_LAST = 1;

    public static final int THROTTLE_MODE_PRIORITY_SCHEDULE = 2;

    public Throttle(int mode, int delay, int interval) {
        super();
        this.mode = mode;
        this.delay = delay;
        this.interval = interval;
    }

    public Throttle(int mode, int delay, int interval, boolean discardMode) {
        super();
        this.mode = mode;
        this.delay = delay;
        this.interval = interval;
        this.discardMode = discardMode;
    }

    public Throttle(int mode, int delay, int interval, boolean discardMode, long scheduleDelay) {
        super();
        this.mode = mode;
        this.delay = delay;
        this.interval = interval;
        this.discardMode = discardMode;
        this.scheduleDelay = scheduleDelay;
    }

    public void setDiscardMode(boolean discardMode) {
        this.discardMode = discardMode;
    }

    public void execute(ThrottleTask task) {
        try {
            // Stamps the arrival time in ms. An exception, such as a null task or a rejected
            // schedule, is logged rather than thrown.
            task.setActiveTime(System.currentTimeMillis());
            switch (mode) {
                case THROTTLE_MODE_PRIORITY_FIRST:
                    handleFirstModePriorityTask(task);
                    break;
                case THROTTLE_MODE_PRIORITY_LAST:
                    handleLastModePriorityTask(task);
                    break;
                case THROTTLE_MODE_PRIORITY_SCHEDULE:
                    handleScheduledModePriorityTask(task);
                    break;
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * first mode,only the first task in the interval time is executed, with delay.
     * 
     * @param task
     */
    private void handleFirstModePriorityTask(ThrottleTask task) {
        long currentTime = System.currentTimeMillis();
        // The interval is measured from lastThrottleTask. Example with interval 1000 and tasks at
        // 0, 600 and 1200: with discardMode, 600 is dropped but becomes the last task, so 1200 is
        // dropped too; without it, 1200 runs. Dropped tasks never run.
        if (lastThrottleTask != null && System.currentTimeMillis() - lastThrottleTask.getActiveTime() < interval) {
            if (discardMode) {// the task is not executed, but it becomes the last task.
                lastThrottleTask = task;
            }

        } else {
            task.setActiveTime(currentTime);
            task.setScheduledFuture(sched.schedule(task, delay, TimeUnit.MILLISECONDS));
            lastThrottleTask = task;
        }
    }

    /**
     * last mode, only the last task can be execute in the interval time.
     * 
     * @param task
     */
    private void handleLastModePriorityTask(ThrottleTask task) {
        // Every task is scheduled, and one arriving within the interval cancels the previous task
        // if it is still pending. With discardMode the interval is measured from the last task.
        // Otherwise it is measured from timekeeperTask, which opened the interval, so under a
        // steady stream the task just before each new interval is not cancelled.
        ThrottleTask preTask = discardMode ? lastThrottleTask : timekeeperTask;
        long currentTime = System.currentTimeMillis();
        if (lastThrottleTask == null || preTask == null || currentTime - preTask.getActiveTime() >= interval) {
            timekeeperTask = task;
        } else {
            if (lastThrottleTask != null) {
                lastThrottleTask.cancel(false);
            }

        }
        task.setScheduledFuture(sched.schedule(task, delay, TimeUnit.MILLISECONDS));
        lastThrottleTask = task;
    }

    /**
     * schedule mode, a task arriving within the interval time is scheduled after scheduleDelay,
     * unless such a scheduled task is still pending.
     * 
     * @param task
     */
    private void handleScheduledModePriorityTask(ThrottleTask task) {
        long currentTime = System.currentTimeMillis();
        if (lastThrottleTask != null && System.currentTimeMillis() - lastThrottleTask.getActiveTime() < interval) {
            if (discardMode) {
                lastThrottleTask = task;
            }
            // Within the interval, at most one extra task waits scheduleDelay; others arriving
            // while it is pending are dropped. Its future is kept only in scheduledFuture, not on
            // the task, so task.cancel does not stop it.
            if (scheduledFuture == null) {
                scheduledFuture = sched.schedule(task, scheduleDelay, TimeUnit.MILLISECONDS);
            } else if (scheduledFuture.isDone()) {
                scheduledFuture = sched.schedule(task, scheduleDelay, TimeUnit.MILLISECONDS);
            }

        } else {
            task.setActiveTime(currentTime);
            task.setScheduledFuture(sched.schedule(task, delay, TimeUnit.MILLISECONDS));
            lastThrottleTask = task;
        }
    }

}
