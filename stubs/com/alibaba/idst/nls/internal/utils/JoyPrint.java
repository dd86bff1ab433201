// Stand-in for JoyPrint, the log printer of Alibaba's NLS speech SDK (not served): prints to the
// Android log while enabled (f() enables, a() disables).
package com.alibaba.idst.nls.internal.utils;

import android.util.Log;

public final class JoyPrint {
    private static boolean enabled;

    private JoyPrint() {
    }

    public static void f() {
        enabled = true;
    }

    public static void a() {
        enabled = false;
    }

    public static void b(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void c(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }
}
