package unnamed;

import io.reactivex.exceptions.CompositeException;

/**
 * Replaces an error from the source with a success value. The function, when set, takes priority
 * over the fixed fallback value.
 */
public final class FallbackOnErrorSingle<T> extends uj3<T> {
    final wk3<? extends T> source;
    final ThrowingFunction<? super Throwable, ? extends T> onErrorFunction;
    final T fallbackValue;

    public FallbackOnErrorSingle(wk3<? extends T> source, ThrowingFunction<? super Throwable, ? extends T> function, T fallbackValue) {
        this.source = source;
        this.onErrorFunction = function;
        this.fallbackValue = fallbackValue;
    }

    @Override
    protected void Y0(sk3<? super T> observer) {
        this.source.b(new ReturnOnErrorObserver(observer));
    }

    final class ReturnOnErrorObserver implements sk3<T> {
        private final sk3<? super T> downstream;

        ReturnOnErrorObserver(sk3<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onError(Throwable error) {
            T value;
            // Without a function, the fixed fallback value is used.
            if (FallbackOnErrorSingle.this.onErrorFunction != null) {
                try {
                    value = FallbackOnErrorSingle.this.onErrorFunction.apply(error);
                } catch (Throwable e2) {
                    lp0.b(e2);
                    // Reports the original error and the function's own failure together.
                    this.downstream.onError(new CompositeException(error, e2));
                    return;
                }
            } else {
                value = FallbackOnErrorSingle.this.fallbackValue;
            }
            // A null result is turned into an error whose cause is the original error, because a
            // Single must not emit null.
            if (value == null) {
                NullPointerException nullPointerException = new NullPointerException("Value supplied was null");
                nullPointerException.initCause(error);
                this.downstream.onError(nullPointerException);
                return;
            }
            this.downstream.onSuccess(value);
        }

        @Override
        public void onSubscribe(cj0 disposable) {
            // The subscription passes straight through, so disposing downstream disposes the
            // source.
            this.downstream.onSubscribe(disposable);
        }

        @Override
        public void onSuccess(T value) {
            this.downstream.onSuccess(value);
        }
    }
}
