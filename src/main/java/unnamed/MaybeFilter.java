/*
 * Turns a SingleSource into a Maybe that emits the value only when the predicate accepts it and
 * otherwise completes empty. Each subscription wraps the downstream MaybeObserver in a
 * MaybeFilterObserver and subscribes it to the source. That observer passes errors from the source
 * straight through, reports an exception from the predicate as onError, and hands itself to
 * downstream as the Disposable, so cancelling reaches the source's subscription.
 */
package unnamed;

import io.reactivex.SingleSource;
import io.reactivex.SingleObserver;
import io.reactivex.MaybeObserver;
import io.reactivex.Maybe;
import io.reactivex.exceptions.Exceptions;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;

public final class MaybeFilter<T> extends Maybe<T> {
    final SingleSource<T> source;

    final ThrowingPredicate<? super T> predicate;

    public MaybeFilter(SingleSource<T> source, ThrowingPredicate<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }
	@Override
    protected void subscribeActual(MaybeObserver<? super T> t) {
         // Each subscriber gets its own observer, so no state is shared between subscriptions.
         source.subscribe(new MaybeFilterObserver<>(t, predicate));
    }

    
	static final class MaybeFilterObserver<T>
            implements SingleObserver<T>, Disposable {

			/**
			 * Set once in onSubscribe; dispose and isDisposed read it, so they need onSubscribe to
			 * have run first.
			 */
			Disposable upstream;

			final MaybeObserver<? super T> downstream;

			final ThrowingPredicate<? super T> predicate;

    MaybeFilterObserver(MaybeObserver<? super T> downstream, ThrowingPredicate<? super T> predicate) {
        this.downstream = downstream;
        this.predicate = predicate;
    }

    @Override
    public void dispose() {
        Disposable d = upstream;
        // The DISPOSED marker is stored before the old upstream is disposed, so later isDisposed
        // calls report true.
        upstream = DisposableHelper.DISPOSED;
        d.dispose();
    }

    @Override
    public boolean isDisposed() {
        return upstream.isDisposed();
    }

    @Override
    public void onError(Throwable e) {
        downstream.onError(e);
    }

    @Override
    public void onSubscribe(Disposable d) {
        // validate accepts only the first subscription; a second one is disposed and reported as a
        // protocol violation.
        if (DisposableHelper.validate(upstream, d)) {
            upstream = d;

            downstream.onSubscribe(this);
        }
    }

    @Override
    public void onSuccess(T value) {
        boolean b;
        try {
            b = predicate.test(value);
        } catch (Throwable ex) {
            // Fatal errors such as VirtualMachineError are rethrown; all others go to downstream
            // as onError.
            Exceptions.throwIfFatal(ex);
            downstream.onError(ex);
            return;
        }

        // With the predicate x > 0, the value 5 is emitted as onSuccess(5), while -1 ends the
        // stream with onComplete and no value.
        if (b) {
            downstream.onSuccess(value);
        } else {
            downstream.onComplete();
        }
    }
}
}
