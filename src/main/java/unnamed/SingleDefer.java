package unnamed;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.Callable;

/**
 * Calls a Callable for each individual SingleObserver to return the actual SingleSource to
 * be subscribed to.
 *
 * @param <T> the value type
 */
public final class SingleDefer<T> extends Single<T> {

    final Callable<? extends SingleSource<? extends T>> singleSupplier;

    public SingleDefer(Callable<? extends SingleSource<? extends T>> singleSupplier) {
        this.singleSupplier = singleSupplier;
    }

    /**
     * The supplier is called anew for each subscriber, so each one may get a different source.
     */
    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        SingleSource<? extends T> next;

        try {
            // A null source is turned into an error for this observer.
            next = Preconditions.requireNonNull(singleSupplier.call(), "The singleSupplier returned a null SingleSource");
        } catch (Throwable e) {
            // Fatal errors are rethrown. Others reach the observer's onError after it receives an
            // already-disposed disposable.
            Exceptions.throwIfFatal(e);
            EmptyDisposable.error(e, observer);
            return;
        }

        next.subscribe(observer);
    }

}
