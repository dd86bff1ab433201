/*
 * Hands out five process-wide executors, each created on the first call to its getter and then
 * handed back to every later caller. Each getter is static synchronized on the class, so two
 * threads calling one at the same moment still get the same instance. No method here shuts a pool
 * down. If a caller shuts one down, the field keeps pointing at that stopped executor for all
 * other callers.
 */
package com.welbefen.kit.core.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    /**
     * Read once when the class loads. The fixed and scheduled pools get CPU_COUNT + 1 threads, for
     * example 9 threads on an 8-core device.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Every read and write of these fields happens inside a synchronized getter.
     */
    private static volatile ExecutorService globalThreadPool;
    private static volatile ExecutorService globalFixThreadPool;
    private static volatile ExecutorService globalSingleThreadPool;
    private static volatile ScheduledExecutorService globalScheduledThreadPool;
    private static volatile ThreadPoolExecutor globalMessageThreadPool;

    public static synchronized ExecutorService getGlobalThreadPool() {
        if (globalThreadPool == null) {
            globalThreadPool = Executors.newCachedThreadPool();
        }
        return globalThreadPool;
    }

    public static synchronized ExecutorService getGlobalFixThreadPool() {
        if (globalFixThreadPool == null) {
            globalFixThreadPool = Executors.newFixedThreadPool(CPU_COUNT + 1);
        }
        return globalFixThreadPool;
    }

    public static synchronized ExecutorService getGlobalSingleThreadPool() {
        if (globalSingleThreadPool == null) {
            globalSingleThreadPool = Executors.newSingleThreadExecutor();
        }
        return globalSingleThreadPool;
    }

    public static synchronized ScheduledExecutorService getGlobalScheduledThreadPool() {
        if (globalScheduledThreadPool == null) {
            globalScheduledThreadPool = Executors.newScheduledThreadPool(CPU_COUNT + 1);
        }
        return globalScheduledThreadPool;
    }

    /**
     * One thread; queued messages run in their own order (tasks are Comparable by seq).
     */
    public static synchronized ThreadPoolExecutor getGlobalMessageThreadPool() {
        // With core and max size both 1, at most one task runs at a time. Waiting tasks are
        // ordered by PriorityBlockingQueue's natural ordering, so each Runnable passed to execute
        // must be Comparable, or queuing it throws ClassCastException. submit wraps tasks in
        // FutureTask, which is not Comparable. A task that arrives while no worker thread exists
        // starts a new thread directly and never enters the queue.
        if (globalMessageThreadPool == null) {
            globalMessageThreadPool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new PriorityBlockingQueue<Runnable>());
        }
        return globalMessageThreadPool;
    }
}
