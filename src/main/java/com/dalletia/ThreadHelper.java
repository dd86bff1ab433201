package com.dalletia;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread, now or after a delay in milliseconds.
 */
public class ThreadHelper {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void runOnMain(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
