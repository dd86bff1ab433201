/*
 * Process-wide registry that maps a string key to a DownloadProgressBinder and forwards download
 * progress to that binder's listener on the main thread. getInstance builds the single instance
 * lazily, using double-checked locking on the volatile field. Progress reaches a listener only
 * while its binder's enabled flag is true.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class CallbackRegistry {
    private static volatile CallbackRegistry instance;

    private Map<String, DownloadProgressBinder> callbacks = new HashMap<>();
    private Handler mainHandler;

    private CallbackRegistry() {
    }

    public static CallbackRegistry getInstance() {
        if (instance == null) {
            synchronized (CallbackRegistry.class) {
                if (instance == null) {
                    instance = new CallbackRegistry();
                }
            }
        }
        return instance;
    }

    public void postCallback(final Context context, final String key, final int progress) {
        synchronized (CallbackRegistry.class) {
            // The Handler is made once, from the main looper of the first context passed in.
            if (mainHandler == null) {
                mainHandler = new Handler(context.getMainLooper());
            }
            final DownloadProgressBinder binder = callbacks.get(key);
            if (binder != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // enabled is read when the runnable runs, not when it is posted, so
                        // disabling the binder in between drops that update.
                        if (binder.enabled) {
                            binder.listener.onProgress(progress);
                        }
                    }
                });
            }
        }
    }

    public void enableCallback(String key) {
        DownloadProgressBinder binder = callbacks.get(key);
        if (binder != null) {
            binder.enabled = true;
        }
    }

    public void registerCallback(String key, DownloadProgressBinder binder) {
        synchronized (CallbackRegistry.class) {
            DownloadProgressBinder orgBinder = callbacks.get(key);
            // A new binder inherits the enabled state of the binder it replaces, so re-registering
            // under the same key keeps updates flowing.
            if (orgBinder != null && orgBinder.enabled) {
                binder.enabled = true;
            }
            callbacks.put(key, binder);
        }
    }

    public void disableCallback(String key) {
        DownloadProgressBinder binder = callbacks.get(key);
        if (binder != null) {
            binder.enabled = false;
        }
    }
}
