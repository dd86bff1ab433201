/*
 * Gives a lazily built handler on the main looper, runs work on the main thread or posts it there,
 * and hands work to the global thread pool.
 */
package com.welbefen.kit.helper;

import android.os.Handler;
import android.os.Looper;

import com.welbefen.kit.core.concurrent.ThreadPoolManager;

public class ThreadHelper {

    private static volatile Handler mainHandler;

    public static Handler mainHandler() {
        // Checked again under the lock so two racing threads build one handler; volatile makes the
        // built handler visible to all threads.
        if (mainHandler == null) {
            synchronized (ThreadHelper.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    public static void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs at once, ahead of anything already posted; from any
        // other thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler().post(runnable);
        }
    }

    public static void runOnMain(Runnable runnable, long delayMillis) {
        // Always posted, even from the main thread, so it never runs inline.
        mainHandler().postDelayed(runnable, delayMillis);
    }

    public static void runOnWorker(Runnable runnable) {
        ThreadPoolManager.getGlobalThreadPool().execute(runnable);
    }
}
