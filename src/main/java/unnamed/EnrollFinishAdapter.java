/*
 * Adapts the Samsung fingerprint enroll-finish listener to FingerprintHelper's EnrollCallback,
 * forwarding the finish event unchanged.
 */
package unnamed;

import com.samsung.android.fingerprint.FingerprintManager;

final class EnrollFinishAdapter implements FingerprintManager.EnrollFinishListener {
    private final FingerprintHelper.EnrollCallback callback;

    EnrollFinishAdapter(FingerprintHelper.EnrollCallback callback) {
        this.callback = callback;
    }

    /**
     * Listener hook that forwards to the stored callback; the callback must be non-null.
     */
    public final void a() {
        this.callback.onEnrollFinished();
    }
}
