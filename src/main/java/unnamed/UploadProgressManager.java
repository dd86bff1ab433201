package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide map from an upload's key to the progress bar showing it. Progress reaches the bar
 * on the main thread, and only while the upload is marked as running.
 */
public class UploadProgressManager {

    private static volatile UploadProgressManager instance;

    private final Map<String, UploadProgressBinder> binders = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UploadProgressManager() {
    }

    public static UploadProgressManager getInstance() {
        if (instance == null) {
            synchronized (UploadProgressManager.class) {
                if (instance == null) {
                    instance = new UploadProgressManager();
                }
            }
        }
        return instance;
    }

    /**
     * A binder replacing one of a running upload stays running.
     */
    public synchronized void register(String key, UploadProgressBinder binder) {
        UploadProgressBinder old = binders.get(key);
        if (old != null && old.enabled) {
            binder.enabled = true;
        }
        binders.put(key, binder);
    }

    public synchronized void setUploading(String key) {
        UploadProgressBinder binder = binders.get(key);
        if (binder != null) {
            binder.enabled = true;
        }
    }

    /**
     * The upload no longer runs: its progress is no longer shown.
     */
    public synchronized void unregister(String key) {
        UploadProgressBinder binder = binders.remove(key);
        if (binder != null) {
            binder.enabled = false;
        }
    }

    public synchronized void postProgress(String key, final int progress) {
        final UploadProgressBinder binder = binders.get(key);
        if (binder == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (binder.enabled) {
                    binder.onProgress(progress);
                }
            }
        });
    }
}
