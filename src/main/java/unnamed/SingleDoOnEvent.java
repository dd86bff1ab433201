/*
 * Operator that calls a two-argument consumer on both the success and the error path of a
 * single-value source. On success the consumer gets (value, null) and on error it gets (null,
 * error), and then the signal goes on downstream. A consumer that throws turns a success into an
 * error. On the error path, the consumer's exception is combined with the original error.
 */
package unnamed;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.disposables.Disposable;

import io.reactivex.exceptions.CompositeException;

/**
 * Invokes a consumer with the success item or the failure error of the upstream.
 *
 * @param <T> the value type of the success element
 */
public final class SingleDoOnEvent<T> extends Single<T> {
    final SingleSource<T> source;

    final ThrowingBiConsumer<? super T, ? super Throwable> onEvent;

    public SingleDoOnEvent(SingleSource<T> source, ThrowingBiConsumer<? super T, ? super Throwable> onEvent) {
        this.source = source;
        this.onEvent = onEvent;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> downstream) {
        // Each subscription gets its own wrapping observer, so the consumer runs once for each
        // subscriber.
        source.subscribe(new deformations(downstream));
    }

    final class deformations implements SingleObserver<T> {

        private final SingleObserver<? super T> downstream;

        deformations(SingleObserver<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Passes the upstream disposable through unchanged, so disposing downstream cancels
            // the source directly.
            downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            try {
                // If the consumer throws, the value is never delivered. Downstream gets the
                // consumer's exception instead, after throwIfFatal has rethrown fatal errors.
                onEvent.accept(value, null);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                downstream.onError(ex);
                return;
            }
            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            try {
                onEvent.accept(null, e);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // Downstream still gets exactly one onError, now carrying both the original error
                // and the consumer's exception.
                e = new CompositeException(e, ex);
            }
            downstream.onError(e);
        }

    }
}
