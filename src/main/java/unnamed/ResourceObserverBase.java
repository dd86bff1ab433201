package unnamed;

import io.reactivex.internal.util.EndConsumerHelper;

import io.reactivex.CompletableObserver;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Base class for {@link CompletableObserver}s that hold their upstream
 * {@link Disposable} and can be disposed.
 */
public abstract class ResourceObserverBase implements CompletableObserver, Disposable {
    /** The active subscription. */
    final AtomicReference<Disposable> upstream = new AtomicReference<Disposable>();

    /**
     * Called once the single upstream {@link Disposable} is set via {@link #onSubscribe(Disposable)}.
     *
     */
    protected void onStart() { }

    @Override
    public final void onSubscribe(@NonNullParam Disposable d) {
        // onStart runs only when setOnce accepts this Disposable, so it cannot run twice.
        if (EndConsumerHelper.setOnce(this.upstream, d, getClass())) {
            onStart();
        }
    }

    @Override
    public final boolean isDisposed() {
        // Disposing before onSubscribe also stores the DISPOSED marker, so this reports true then
        // too.
        return upstream.get() == DisposableHelper.DISPOSED;
    }

    @Override
    public final void dispose() {
        // Safe to call repeatedly, because later calls find the marker already stored.
        DisposableHelper.dispose(upstream);
    }
}
