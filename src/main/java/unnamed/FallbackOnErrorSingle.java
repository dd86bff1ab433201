/*
 * Wraps a Single so that success passes straight through, while an error is turned into a success
 * value. That value comes from the error function when one is set, and from the fixed fallback
 * otherwise. If the function throws, the downstream gets a CompositeException holding both errors,
 * after fatal errors are rethrown. A null value becomes a NullPointerException whose cause is the
 * original error. Each subscription creates a new inner observer, and the upstream Disposable is
 * handed on unchanged, so disposing downstream disposes the source.
 */
package unnamed;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;

import io.reactivex.exceptions.CompositeException;

public final class FallbackOnErrorSingle<T> extends Single<T> {
    final SingleSource<? extends T> source;
    final ThrowingFunction<? super Throwable, ? extends T> onErrorFunction;
    final T fallbackValue;

    public FallbackOnErrorSingle(SingleSource<? extends T> source, ThrowingFunction<? super Throwable, ? extends T> function, T fallbackValue) {
        this.source = source;
        this.onErrorFunction = function;
        this.fallbackValue = fallbackValue;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        this.source.subscribe(new ReturnOnErrorObserver(observer));
    }

    final class ReturnOnErrorObserver implements SingleObserver<T> {
        private final SingleObserver<? super T> downstream;

        ReturnOnErrorObserver(SingleObserver<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onError(Throwable error) {
            T value;
            // A non-null function takes precedence, so the fallback value is ignored whenever a
            // function is given.
            if (FallbackOnErrorSingle.this.onErrorFunction != null) {
                try {
                    value = FallbackOnErrorSingle.this.onErrorFunction.apply(error);
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    this.downstream.onError(new CompositeException(error, e));
                    return;
                }
            } else {
                value = FallbackOnErrorSingle.this.fallbackValue;
            }
            // Also covers a null returned by the function, not just a null fallback.
            if (value == null) {
                NullPointerException nullPointerException = new NullPointerException("Value supplied was null");
                nullPointerException.initCause(error);
                this.downstream.onError(nullPointerException);
                return;
            }
            this.downstream.onSuccess(value);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            this.downstream.onSubscribe(disposable);
        }

        @Override
        public void onSuccess(T value) {
            this.downstream.onSuccess(value);
        }
    }
}
