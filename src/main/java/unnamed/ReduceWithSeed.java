/*
 * A Single that folds every value of a publisher into an accumulator seeded afresh for each
 * subscriber. If the seed supplier throws, or the Preconditions check on its result throws, the
 * error goes to the observer through EmptyDisposable and the source is never subscribed. Otherwise
 * a ReduceObserver receives the observer, the reducer and the seed.
 */
package unnamed;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.Callable;

/**
 * Reduces the source values into a single value, starting from a seed obtained for each subscriber.
 */
public final  class ReduceWithSeed<T,R> extends Single<R> {
    final Publisher<T> source;
    final Callable<R> seedSupplier;
    final ThrowingBiFunction<R, ? super T, R> reducer;

    public ReduceWithSeed(Publisher<T> presource, Callable<R> pseedSupplier, ThrowingBiFunction<R, ? super T, R> reducer) {
        super();
        this.source = presource;
        this.seedSupplier = pseedSupplier;
        this.reducer = reducer;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super R> t) {
        R lastValue=null;
        try {
            lastValue=   Preconditions.checkNotNull(seedSupplier.call(), "The seedSupplier returned a null value");
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            EmptyDisposable.error(ex, t);
            return;
        }
        source.subscribe(new ReduceWithSeedValue.ReduceObserver<>(t,reducer,lastValue));
    }
}
