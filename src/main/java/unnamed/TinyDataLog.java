package unnamed;

import android.util.Log;

/**
 * Log of the push SDK's tiny-data upload.
 */
final class TinyDataLog {

    private static final String TAG = "MiPush";

    private TinyDataLog() {
    }

    static void info(String message) {
        Log.i(TAG, message);
    }
}
