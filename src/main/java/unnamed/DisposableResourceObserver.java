package unnamed;

import io.reactivex.CompletableObserver;
import io.reactivex.annotations.NonNull;
import io.reactivex.internal.disposables.ListCompositeDisposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.EndConsumerHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * An abstract observer that keeps its upstream {@link Disposable} together with further resources
 * and disposes all of them at once.
 * <p>
 * To release the resources, call {@link #dispose()}.
 */
public abstract class DisposableResourceObserver
        implements CompletableObserver, Disposable {

    /**
     * isDisposed reflects only this reference. Added resources do not affect it.
     */
    private final AtomicReference<Disposable> upstream = new AtomicReference<Disposable>();

    private final ListCompositeDisposable resources = new ListCompositeDisposable();

    /**
     * Adds a resource that is disposed together with this observer.
     *
     * @param resource the resource to add, not null
     */
    public final void addResource(@NonNull Disposable resource) {
        ObjectHelper.requireNonNull(resource, "resource is null");
        resources.add(resource);
    }

    /**
     * Called once the upstream sets a {@link Disposable} on this observer.
     */
    protected void onStart() {
        // default is no-op
    }

    @Override
    public final void dispose() {
        // Resources are disposed only by the call that actually disposes upstream, so repeated
        // dispose calls release them once.
        if (DisposableHelper.dispose(upstream)) {
            resources.dispose();
        }
    }

    @Override
    public final boolean isDisposed() {
        return DisposableHelper.isDisposed(upstream.get());
    }

    @Override
    public final void onSubscribe(@NonNull Disposable d) {
        // onStart runs only when vn0.c returns true for the incoming Disposable.
        if (EndConsumerHelper.setOnce(this.upstream, d, getClass())) {
            onStart();
        }
    }
}
