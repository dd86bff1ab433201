/*
 * A Flowable that emits nothing and fails each subscriber: on every subscription it asks the
 * supplier for a fresh Throwable and signals it through an empty subscription.
 */
package unnamed;

import io.reactivex.Flowable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;
import org.reactivestreams.Subscriber;

import io.reactivex.internal.subscriptions.EmptySubscription;

import java.util.concurrent.Callable;

public final class ErrorFlowable<T> extends Flowable<T> {

    final Callable<? extends Throwable> supplier;

    public ErrorFlowable(Callable<? extends Throwable> supplier) {
        this.supplier = supplier;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        Throwable error;

        try {
            error = ObjectHelper.requireNonNull(supplier.call(), "Callable returned null throwable. Null values are generally not allowed in 2.x operators and sources.");
        } catch (Throwable t) {
            error = t;
            // A supplier that throws or returns null makes that failure the signaled error; only
            // fatal errors such as VirtualMachineError are rethrown here instead.
            Exceptions.throwIfFatal(t);
        }

        EmptySubscription.error(error, s);
    }
}
