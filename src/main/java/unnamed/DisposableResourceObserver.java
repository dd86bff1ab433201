package unnamed;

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
        implements wy, Disposable {

    /**
     * isDisposed reflects only this reference. Added resources do not affect it.
     */
    private final AtomicReference<Disposable> upstream = new AtomicReference<Disposable>();

    private final uq1 resources = new uq1();

    /**
     * Adds a resource that is disposed together with this observer.
     *
     * @param resource the resource to add, not null
     */
    public final void addResource(@if2 Disposable resource) {
        th2.g(resource, "resource is null");
        resources.a(resource);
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
    public final void onSubscribe(@if2 Disposable d) {
        // onStart runs only when vn0.c returns true for the incoming Disposable.
        if (vn0.c(this.upstream, d, getClass())) {
            onStart();
        }
    }
}
