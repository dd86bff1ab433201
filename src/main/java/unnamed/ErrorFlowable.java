package unnamed;

import io.reactivex.internal.subscriptions.EmptySubscription;

import java.util.concurrent.Callable;

public final class ErrorFlowable<T> extends BaseFlowable<T> {

    final Callable<? extends Throwable> supplier;

    public ErrorFlowable(Callable<? extends Throwable> supplier) {
        this.supplier = supplier;
    }

    /**
     * The error is produced anew for each subscriber. A null or thrown result is delivered as the
     * error instead.
     */
    @Override
    public void subscribeActual(Observer2<? super T> s) {
        Throwable error;

        try {
            error = ObjectChecks.requireNonNull(supplier.call(), "Callable returned null throwable. Null values are generally not allowed in 2.x operators and sources.");
        } catch (Throwable t) {
            error = t;
            FatalErrors.throwIfFatal(t);
        }

        EmptySubscription.error(error, s);
    }
}
