package cn.seldato.skin.manager.util;

import android.util.Log;

public class L {
    private static final String TAG = "SkinLoader";
    private static final String LINE = "________________________________________________________";
    private static final boolean DEBUG = true;

    /**
     * Throws even when reached through reflection, so this static-only holder never gets an
     * instance.
     */
    private L() {
        throw new AssertionError();
    }

    public static void d(String message) {
    }

    public static void d(String tag, String message) {
    }

    public static void i(String message) {
    }

    public static void i(String tag, String message) {
    }

    public static void w(String message) {
    }

    public static void w(String tag, String message) {
    }

    /**
     * Only the error level prints anything. Each message is preceded by a separator line under the
     * same tag.
     */
    public static void e(String message) {
        if (DEBUG) {
            Log.e(TAG, LINE);
            Log.e(TAG, message);
        }
    }

    public static void e(String tag, String message) {
        if (DEBUG) {
            Log.e(tag, LINE);
            Log.e(tag, message);
        }
    }
}
