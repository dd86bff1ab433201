package unnamed;

import com.samsung.android.fingerprint.FingerprintEvent;

/**
 * Samsung fingerprint identification: the vendor service's events reach FingerprintEventTask, which
 * tells the FingerprintCallback; EnrollFinishAdapter tells the EnrollCallback when enrolling ends.
 */
public class FingerprintHelper {

    /** When set, onFinished waits for the completed event (16) instead of the finished one (13). */
    static boolean deferFinish;

    /** Told when enrolling a fingerprint has finished. */
    public interface EnrollCallback {
        void onEnrollFinished();
    }

    /** Told how an identification goes. */
    public interface FingerprintCallback {
        void onReady();

        void onStarted();

        /** The identification ended with this event; index is the matched finger, -1 when unknown. */
        void onResult(FingerprintEvent event, int index);

        void onError(int code);

        void onFinished();
    }

    /** The event listener of one identification, bound to its helper. */
    static class Callbacks {
        final FingerprintHelper helper;

        Callbacks(FingerprintHelper helper) {
            this.helper = helper;
        }
    }

    void reportResult(FingerprintCallback callback, FingerprintEvent event, int index) {
        callback.onResult(event, index);
    }
}
