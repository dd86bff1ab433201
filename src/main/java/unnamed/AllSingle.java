/*
 * Emits one Boolean from an ObservableSource. The result is true as soon as one item passes the
 * predicate, false if the source completes with none passing, or the first error. subscribeActual
 * wraps each subscriber in an AllObserver, whose done flag lets exactly one result reach
 * downstream and drops later signals or sends them to RxJavaPlugins. getObservable offers the same
 * test as an Observable through ObservableAny.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.ObservableSource;
import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.operators.observable.ObservableAny;
import io.reactivex.plugins.RxJavaPlugins;

public final class AllSingle<T> extends Single<Boolean> implements ObservableSupplier<Boolean> {

    final ObservableSource<T> source;

    final ThrowingPredicate<? super T> predicate;

    /**
     * Bridges Observer signals to a SingleObserver and also serves as the Disposable handed
     * downstream, so disposing the result disposes the source subscription.
     */
    static final class AllObserver<T> implements Observer<T>, Disposable {

        final SingleObserver<? super Boolean> downstream;

        final ThrowingPredicate<? super T> predicate;

        Disposable upstream;

        /**
         * Set once a result or error has gone downstream; from then on onNext and onComplete do
         * nothing.
         */
        boolean done;

        AllObserver(SingleObserver<? super Boolean> actual, ThrowingPredicate<? super T> predicate) {
            this.downstream = actual;
            this.predicate = predicate;
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }


        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // If upstream is already set, validate disposes the second Disposable and keeps the
            // first.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }

            boolean b;
            try {
                b = predicate.test(t);
            } catch (Throwable e) {
				// Fatal errors are rethrown; any other error cancels the source and goes
				// downstream as the error, since done is still false.
				Exceptions.throwIfFatal(e);
                upstream.dispose();
                onError(e);
                return;
            }
            if (b) {
                // For example, with items 1 then 4 and a predicate of "even", 1 fails and 4
                // passes, so true is emitted and the source is cancelled before further items
                // arrive.
                done = true;
                upstream.dispose();
                downstream.onSuccess(true);
            }
        }

        @Override
        public void onError(Throwable t) {
            // An error after a result goes to RxJavaPlugins.onError, since a single reports once.
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }

            done = true;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
			if (done) {
				return;
			}

			done = true;
			downstream.onSuccess(false);
		}
    }

	public AllSingle(ObservableSource<T> source, ThrowingPredicate<? super T> predicate) {
		this.source = source;
		this.predicate = predicate;
	}

	@Override
	protected void subscribeActual(SingleObserver<? super Boolean> observer) {
        source.subscribe(new AllObserver<T>(observer, predicate));
    }

    @Override
    public Observable<Boolean> getObservable() {
        return RxJavaPlugins.onAssembly(new ObservableAny<T>(source, predicate::test));
    }
}
