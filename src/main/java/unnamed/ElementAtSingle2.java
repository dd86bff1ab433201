/*
 * A Single that emits the item at a zero-based position of an ObservableSource, or a default value
 * if the source completes before reaching it. ElementAtObserver counts items as they arrive. On
 * the matching one it disposes the upstream and signals success. Completion without a match yields
 * defaultValue, or NoSuchElementException when defaultValue is null. The done flag ignores signals
 * after the terminal one, and a late error goes to the global RxJava handler. fuseToObservable
 * returns the Observable operator with the same source, index and default, with error-on-fewer set
 * to true.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.internal.fuseable.FuseToObservable;
import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.Observer;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;

import java.util.NoSuchElementException;

public final class ElementAtSingle2<T> extends Single<T> implements FuseToObservable<T> {
    final ObservableSource<T> source;

    final long count;

    final T defaultValue;

    public ElementAtSingle2(ObservableSource<T> source, long index, T defaultValue) {
        this.source = source;
        // The constructor's index argument is kept as count and becomes the observer's target.
        this.count = index;
        this.defaultValue = defaultValue;
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> t) {
        source.subscribe(new ElementAtObserver<>(t, count, defaultValue));
    }

    @Override
    public Observable<T> fuseToObservable() {
        // Passing true makes the Observable form also fail with NoSuchElementException when there
        // are too few items and no default, which matches this Single.
        return RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableElementAt<T>(source, count, defaultValue, true));
    }

    static final class ElementAtObserver<T>
            implements Observer<T>, Disposable {

        final SingleObserver<? super T> downstream;

        final long target;

        final T defaultValue;

        Disposable upstream;

        /**
         * Number of items seen so far that were not the target. It starts at 0 and is also the
         * position of the next item.
         */
        long index;

        boolean done;

        ElementAtObserver(SingleObserver<? super T> downstream, long index, T defaultValue) {
            this.downstream = downstream;
            this.target = index;
            this.defaultValue = defaultValue;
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
            // Example with target 2: item a sees 0 and stores 1, b sees 1 and stores 2, and c sees
            // 2 and is emitted.
            long cnt = index;
            if (cnt == target) {
                // done is set before the upstream is disposed, so items or completion that arrive
                // during or after the dispose are ignored.
                done = true;
                upstream.dispose();
                downstream.onSuccess(t);
                return;
            }
            index = cnt + 1;
        }

        @Override
        public void onError(Throwable t) {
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

            T v = defaultValue;
            if (v != null) {
                downstream.onSuccess(v);
            } else {
                // A null default means the element is required, so a short source ends in an error
                // instead of a value.
                downstream.onError(new NoSuchElementException());
            }
        }
    }
}
