/*
 * A Flowable that emits the single result of a Callable on each subscription, and can also be
 * called directly as a Callable. subscribeActual gives the subscriber a DeferredScalarSubscription
 * before it runs the callable. It then completes with the value, or signals onError on a null
 * result or an exception. Fatal errors are rethrown instead.
 */
package unnamed;

import io.reactivex.Flowable;
import org.reactivestreams.Subscriber;
import io.reactivex.internal.functions.ObjectHelper;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.internal.subscriptions.DeferredScalarSubscription;

import java.util.concurrent.Callable;

public final class FlowableFromCallable<T> extends Flowable<T> implements Callable<T> {

    //region Fields

    final Callable<? extends T> callable;

    //endregion

    //region Ctors

    public FlowableFromCallable(Callable<? extends T> callable) {
        this.callable = callable;
    }

    //endregion

    //region Public Methods

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        DeferredScalarSubscription<T> deferred = new DeferredScalarSubscription<T>(s);
        // onSubscribe comes first so the subscriber can request or cancel before the value exists.
        s.onSubscribe(deferred);

        T value;

        try {
            value = ObjectHelper.requireNonNull(callable.call(), "The callable returned a null value");
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            s.onError(ex);
            return;
        }

        // complete hands over the value once the subscriber has requested it, followed by
        // onComplete.
        deferred.complete(value);
    }

    @Override
    public T call() throws Exception {
        // Runs the callable again on each call, and a null result becomes an exception.
        return ObjectHelper.requireNonNull(callable.call(), "The callable returned a null value");
    }

    //endregion
}
