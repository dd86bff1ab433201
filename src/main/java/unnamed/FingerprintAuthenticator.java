/*
 * Lets callers check for fingerprint hardware and enrolled fingerprints and start a fingerprint
 * scan, using the crypto, result and callback types declared here. A caller gets an instance from
 * from(context), and each public method passes that context to one shared backend. On
 * authenticate, the backend converts the crypto object and the androidx cancellation signal to the
 * platform's types. It then wraps the caller's callback, so platform events come back as calls on
 * AuthenticationCallback, and a success returns its crypto object in the local type.
 */
package unnamed;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.CancellationSignal;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * This is a facade over the platform FingerprintManager. Callers use these crypto, result and callback types,
 * and BackendImpl converts them to and from the platform's own types.
 */
public final class FingerprintAuthenticator {

    /**
     * Created once, when the class is loaded, and shared by every instance; it holds no state of
     * its own.
     */
    private static final Backend backend;

    static {
        backend = new BackendImpl();
    }

    /**
     * Context passed to from(), stored as given and handed to the backend on each call to look up
     * the system service.
     */
    private Context appContext;

    private FingerprintAuthenticator(Context context) {
        appContext = context;
    }


    private interface Backend {

        void authenticate(Context context, CryptoObject cryptoObject, int flags,
                          CancellationSignal cancel, AuthenticationCallback callback,
                          Handler handler);

        boolean isHardwareDetected(Context context);

        boolean hasEnrolledFingerprints(Context context);
    }

    /**
     * Builds a new instance on every call; nothing is cached between calls.
     */
    public static FingerprintAuthenticator from(Context context) {
        return new FingerprintAuthenticator(context);
    }

    /**
     * Crypto and cancel may be null; a null handler is passed straight on to the platform call.
     */
    public void authenticate(@Nullable CryptoObject crypto,
                             int flags, @Nullable CancellationSignal cancel,
                             @NonNull AuthenticationCallback callback, @Nullable Handler handler) {
        backend.authenticate(appContext, crypto, flags, cancel, callback, handler);
    }

    /**
     * Holds one of a Cipher, Signature or Mac; each constructor sets the other two fields to null.
     */
    public static class CryptoObject {

        public CryptoObject(Signature signature) {
            this.signature = signature;
            cipher = null;
            mac = null;
        }

        public CryptoObject(Cipher cipher) {
            this.cipher = cipher;
            signature = null;
            mac = null;
        }

        public CryptoObject(Mac mac) {
            this.mac = mac;
            cipher = null;
            signature = null;
        }

        public Cipher getCipher() {
            return cipher;
        }

        public Mac getMac() {
            return mac;
        }

        public Signature getSignature() {
            return signature;
        }

        private final Cipher cipher;
        private final Mac mac;
        private final Signature signature;
    }

    public boolean isHardwareDetected() {
        return backend.isHardwareDetected(appContext);
    }


    public boolean hasEnrolledFingerprints() {
        return backend.hasEnrolledFingerprints(appContext);
    }

    /**
     * Returned to onAuthenticationSucceeded; its crypto object is null when the platform result
     * carried none of the three types.
     */
    public final static class AuthenticationResult {

        public AuthenticationResult(CryptoObject crypto) {
            this.cryptoObject = crypto;
        }

        public CryptoObject getCryptoObject() {
            return cryptoObject;
        }

        private CryptoObject cryptoObject;
    }

    /**
     * Every method has an empty body, so a subclass overrides only the events it cares about.
     */
    public static abstract class AuthenticationCallback {
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
        }

        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }


    private static class BackendImpl implements Backend {

        public BackendImpl() {
        }

        /**
         * Uses the class-based getSystemService lookup, so each call resolves the manager again
         * rather than keeping it.
         */
        private static FingerprintManager getFingerprintManager(Context context) {
            return context.getSystemService(FingerprintManager.class);
        }

        /**
         * Each platform callback is forwarded to the same-named method, with error and help codes
         * and texts passed through unchanged.
         */
        private static FingerprintManager.AuthenticationCallback wrapCallback(final AuthenticationCallback callback) {
            return new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationFailed() {
                    callback.onAuthenticationFailed();
                }

                @Override
                public void onAuthenticationError(int i, CharSequence charSequence) {
                    callback.onAuthenticationError(i, charSequence);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    callback.onAuthenticationSucceeded(new AuthenticationResult(fromFrameworkCrypto(result.getCryptoObject())));
                }

                @Override
                public void onAuthenticationHelp(int i, CharSequence charSequence) {
                    callback.onAuthenticationHelp(i, charSequence);
                }
            };
        }

        /**
         * Checks cipher, then signature, then mac, and wraps the first non-null one; a null
         * object, or one whose field is null, becomes null, and the scan then runs without a
         * crypto object.
         */
        private static FingerprintManager.CryptoObject toFrameworkCrypto(CryptoObject crypto) {
            if (crypto == null) {
                return null;
            } else if (crypto.getCipher() != null) {
                return new FingerprintManager.CryptoObject(crypto.getCipher());
            } else if (crypto.getSignature() != null) {
                return new FingerprintManager.CryptoObject(crypto.getSignature());
            } else if (crypto.getMac() != null) {
                return new FingerprintManager.CryptoObject(crypto.getMac());
            } else {
                return null;
            }
        }

        @Override
        public void authenticate(Context context, CryptoObject crypto, int flags, CancellationSignal cancel, AuthenticationCallback callback, Handler handler) {
            // The androidx signal is unwrapped to the platform CancellationSignal it holds, so
            // cancelling the caller's signal stops this scan.
            getFingerprintManager(context).authenticate(toFrameworkCrypto(crypto), cancel != null ? (android.os.CancellationSignal) cancel.getCancellationSignalObject() : null, flags, wrapCallback(callback), handler);
        }

        @Override
        public boolean isHardwareDetected(Context context) {
            return getFingerprintManager(context).isHardwareDetected();
        }

        @Override
        public boolean hasEnrolledFingerprints(Context context) {
            return getFingerprintManager(context).hasEnrolledFingerprints();
        }

        /**
         * Mirrors toFrameworkCrypto in the other direction, using the same cipher, signature, mac
         * order and returning null when none is set.
         */
        static CryptoObject fromFrameworkCrypto(FingerprintManager.CryptoObject obj) {
            if (obj == null) {
                return null;
            } else if (obj.getCipher() != null) {
                return new CryptoObject(obj.getCipher());
            } else if (obj.getSignature() != null) {
                return new CryptoObject(obj.getSignature());
            } else if (obj.getMac() != null) {
                return new CryptoObject(obj.getMac());
            } else {
                return null;
            }
        }
    }
}
