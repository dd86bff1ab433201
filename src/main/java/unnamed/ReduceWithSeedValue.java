package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * The observer of ReduceWithSeed: folds each value into the accumulator and hands the final
 * accumulator to the single observer when the source completes.
 */
final class ReduceWithSeedValue {

    private ReduceWithSeedValue() {
    }

    static final class ReduceObserver<T, R> implements Observer<T>, Disposable {

        final SingleObserver<? super R> downstream;

        final ThrowingBiFunction<R, ? super T, R> reducer;

        /** The accumulator; null once the sequence has ended. */
        R value;

        Disposable upstream;

        ReduceObserver(SingleObserver<? super R> actual, ThrowingBiFunction<R, ? super T, R> reducer, R value) {
            this.downstream = actual;
            this.value = value;
            this.reducer = reducer;
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {
            R v = this.value;
            if (v != null) {
                try {
                    this.value = Preconditions.checkNotNull(reducer.apply(v, t), "The reducer returned a null value");
                } catch (Throwable ex) {
                    // A failing reducer ends the sequence with its error.
                    Exceptions.throwIfFatal(ex);
                    upstream.dispose();
                    onError(ex);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            R v = value;
            if (v != null) {
                value = null;
                downstream.onError(e);
            } else {
                // The sequence already ended, so the error has nowhere to go.
                RxJavaPlugins.onError(e);
            }
        }

        @Override
        public void onComplete() {
            R v = value;
            if (v != null) {
                value = null;
                downstream.onSuccess(v);
            }
        }

        @Override
        public void dispose() {
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public boolean isDisposed() {
            return upstream == DisposableHelper.DISPOSED;
        }
    }
}
