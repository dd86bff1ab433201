package unnamed;

import android.util.Log;

/**
 * Log of the push SDK's tiny-data upload.
 */
final class jx4 {

    private static final String TAG = "MiPush";

    private jx4() {
    }

    static void n(String message) {
        Log.i(TAG, message);
    }
}
