/* Stand-in for the AMap SDK's internal error reporter com.amap.api.col.n3.i1 (obfuscated, in no served version): s records an error the SDK caught, with the class and method it came from, here in the log; t is the executor the SDK runs its background work on. */
package com.amap.api.col.n3;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class i1 {

    private static ExecutorService executor;

    public static void s(Throwable throwable, String className, String methodName) {
        Log.w("AMapSdk", className + "." + methodName, throwable);
    }

    public static synchronized ExecutorService t() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }
}
