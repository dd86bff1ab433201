package unnamed;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

/**
 * Subscribed to a completable source by WrappingObservable: passes the source's subscription,
 * completion and error on to the downstream observer.
 */
final class ForwardingObserver<T> implements CompletableObserver {

    final ResultObserver<? super T> downstream;

    ForwardingObserver(ResultObserver<? super T> downstream) {
        this.downstream = downstream;
    }

    @Override
    public void onSubscribe(Disposable d) {
        downstream.onSubscribe(d);
    }

    @Override
    public void onComplete() {
        downstream.onComplete();
    }

    @Override
    public void onError(Throwable e) {
        downstream.onError(e);
    }
}
