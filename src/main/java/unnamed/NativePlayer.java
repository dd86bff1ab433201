/*
 * Probes the fingerprint service once, at construction, and records through setReady and
 * setStarted whether the hardware is present and a fingerprint is enrolled. startPlayback then
 * opens one authentication with a fresh CancellationSignal and forwards the manager's callbacks,
 * and release cancels that signal. Any exception during construction or starting goes to
 * handleException. That includes the NullPointerException from starting when the service was
 * unavailable.
 */
package unnamed;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Fingerprint check through the platform FingerprintManager: ready when the hardware is there,
 * started when a fingerprint is enrolled. A match goes to notifyStart, a non-match to
 * notifyComplete and an error, with the manager's code and text, to notifyError.
 */
public class NativePlayer extends BaseSpeechPlayer {
    private FingerprintManager fingerprintManager;
    /**
     * Only the signal of the latest startPlayback is kept, so release cancels that one alone.
     */
    private CancellationSignal cancellationSignal;

    public NativePlayer(Context context, ExceptionListener listener) {
        super(context, listener);
        try {
            fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            setReady(fingerprintManager != null && fingerprintManager.isHardwareDetected());
            // isReady() is checked first, so hasEnrolledFingerprints is never called on a null
            // manager or on one without hardware.
            setStarted(isReady() && fingerprintManager.hasEnrolledFingerprints());
        } catch (Throwable e) {
            handleException(e);
        }
    }

    @Override
    protected void startPlayback() {
        try {
            cancellationSignal = new CancellationSignal();
            fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    notifyStart();
                }

                @Override
                public void onAuthenticationFailed() {
                    notifyComplete();
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    notifyError(errorCode, errString == null ? null : errString.toString());
                }
            }, null);
        } catch (Throwable e) {
            handleException(e);
        }
    }

    @Override
    protected void release() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
