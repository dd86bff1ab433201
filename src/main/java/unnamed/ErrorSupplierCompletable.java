/*
 * A Completable that, on each subscription, asks the supplier for a Throwable and signals it at
 * once as the observer's error. A null result becomes a NullPointerException, and an exception
 * thrown by the supplier is signalled instead.
 */
package unnamed;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.internal.functions.ObjectHelper;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.Callable;

public final class ErrorSupplierCompletable extends Completable {

    final Callable<? extends Throwable> callable;

    public ErrorSupplierCompletable(Callable<? extends Throwable> errorSupplier) {
        this.callable = errorSupplier;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        Throwable error;

        try {
            error = ObjectHelper.requireNonNull(callable.call(), "The error returned is null");
        } catch (Throwable t) {
            error = t;
            // Fatal errors are rethrown here instead of being delivered to the observer.
            Exceptions.throwIfFatal(t);
        }

        EmptyDisposable.error(error, observer);
    }

}
