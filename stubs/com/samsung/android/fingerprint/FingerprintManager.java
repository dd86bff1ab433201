/* Stand-in for the Samsung fingerprint SDK (not served): only the listener type its callers implement; there is no vendor fingerprint service here, so no listener is ever called. */
package com.samsung.android.fingerprint;

public class FingerprintManager {

    /** Told when enrolling a fingerprint has finished. */
    public interface EnrollFinishListener {
        void a();
    }
}
