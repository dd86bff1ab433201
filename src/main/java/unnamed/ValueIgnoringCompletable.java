/*
 * Adapts an ObservableSource into a Completable that finishes when the source finishes. The source
 * is subscribed once per Completable subscription, and every item it emits is discarded. The
 * observer's error and completion are passed through unchanged.
 */
package unnamed;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import io.reactivex.ObservableSource;
public final class ValueIgnoringCompletable<T> extends Completable {

    final ObservableSource<T> source;

    public ValueIgnoringCompletable(ObservableSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(CompletableObserver s) {
        source.subscribe(new SubscriberAdapter<>(s));
    }

    static final class SubscriberAdapter<T> implements Observer<T> {

        final CompletableObserver downstream;

        SubscriberAdapter(CompletableObserver s) {
            this.downstream = s;
        }

        @Override
        public void onNext(T t) {
            // deliberately ignored
        }

        @Override
        public void onError(Throwable t) {
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onSubscribe(Disposable s) {
            // The upstream Disposable is handed straight down, so disposing the Completable
            // disposes the source subscription itself.
            downstream.onSubscribe(s);
        }

    }
}
