/*
 * Emits the dismissal event code each time the snackbar is dismissed, for as long as the
 * subscription lasts. Subscribing adds a Snackbar callback, and disposing removes it. Nothing in
 * this code calls onComplete or onError.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.Observable;
import com.google.android.material.snackbar.Snackbar;

final class SnackbarDismissObservable extends Observable<Integer> {
    private final Snackbar snackbar;

    SnackbarDismissObservable(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    @Override
    protected void subscribeActual(Observer<? super Integer> observer) {
        // When the main-thread check fails, the method returns without calling onSubscribe or
        // adding a callback.
        if (!Preconditions.checkMainThread(observer)) {
            return;
        }
        SnackbarDismissDisposable dismissDisposable =
                new SnackbarDismissDisposable(snackbar, observer);
        // onSubscribe is called before the callback is added, so the observer has the disposable
        // before any event can come.
        observer.onSubscribe(dismissDisposable);
        snackbar.addCallback(dismissDisposable.callback);
    }

    final class SnackbarDismissDisposable extends DisposableObserver {
        final Snackbar.Callback callback;
        private final Snackbar snackbar;

        SnackbarDismissDisposable(Snackbar snackbar, Observer<? super Integer> observer) {
            this.snackbar = snackbar;
            this.callback =
                    new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                            // Dismissals after disposal are dropped even if the callback has not
                            // yet been removed.
                            if (!isDisposed()) {
                                observer.onNext(event);
                            }
                        }
                    };
        }

        @Override
        protected void onDispose() {
            snackbar.removeCallback(callback);
        }
    }
}
