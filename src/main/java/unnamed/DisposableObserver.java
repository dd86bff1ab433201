/*
 * Disposable base class that runs its onDispose cleanup at most once. dispose does a
 * compare-and-set on an AtomicBoolean, so repeated or concurrent calls trigger cleanup a single
 * time.
 */
package unnamed;

import io.reactivex.disposables.Disposable;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DisposableObserver implements Disposable {
    private final AtomicBoolean disposed = new AtomicBoolean();

    /**
     * Throws IllegalStateException, naming the current thread, unless the caller's looper is the
     * main looper.
     */
    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().getName());
        }
    }

    protected abstract void onDispose();

    public final void dispose() {
        // onDispose runs inline when called on the main looper; otherwise it is handed to
        // MainScheduler.scheduleDirect.
        if (this.disposed.compareAndSet(false, true)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                this.onDispose();
            } else {
                MainScheduler.getInstance().scheduleDirect(new Runnable() {
                    public void run() {
                        DisposableObserver.this.onDispose();
                    }
                });
            }
        }

    }

    /**
     * Becomes true as soon as dispose wins the compare-and-set, even before a scheduled onDispose
     * has run.
     */
    public final boolean isDisposed() {
        return this.disposed.get();
    }
}
