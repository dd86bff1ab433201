/*
 * A Completable with no behavior of its own: each subscribe call is passed straight to the wrapped
 * CompletableSource with the same observer.
 */
package unnamed;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;

public final class DelegatingSubscriber extends Completable {

    final CompletableSource delegate;

    public DelegatingSubscriber(CompletableSource delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void subscribeActual(CompletableObserver s) {
        delegate.subscribe(s);
    }
}
