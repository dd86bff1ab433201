/*
 * Lazily builds one shared EglBase that all callers reuse, trying an EGL 1.4 context first and
 * falling back to EGL 1.0. The method is synchronized, so concurrent first calls create only one
 * context. If both attempts throw, the failure is logged, nothing is cached, and the next call
 * tries again.
 */
package unnamed;

import android.util.Log;

import org.webrtc.EglBase;
import org.webrtc.EglBase14;

public class EglBaseHolder {

    private static EglBase sharedEglBase;

    public static synchronized EglBase getEglBase() {
        if (sharedEglBase == null) {
            EglBase eglBase = null;
            RuntimeException exception = null;
            // Create an EGL context, preferring EGL 14 if the device supports it.
            try {
                EglBase14 eglBase14 = EglBase.createEgl14(EglBase.CONFIG_PLAIN);
                eglBase = eglBase14;
            } catch (RuntimeException e) {
                exception = e;
            }

            // This fallback runs only when the EGL 1.4 attempt threw, and clearing exception on
            // success keeps the first error from blocking the cache.
            if (eglBase == null) {
                try {
                    eglBase = EglBase.createEgl10(EglBase.CONFIG_PLAIN);
                    exception = null;
                } catch (RuntimeException e) {
                    exception = e;
                }
            }

            // When exception is non-null, sharedEglBase stays null, so getEglBase returns null and
            // getEglContext returns null too.
            if (exception != null) {
                Log.e(EglBaseHolder.class.getName(), "Failed to create EglBase", exception);
            } else {
                sharedEglBase = eglBase;
            }
        }

        return sharedEglBase;
    }


    public static EglBase.Context getEglContext() {
        EglBase eglBase = getEglBase();
        return eglBase == null ? null : eglBase.getEglBaseContext();
    }

}
