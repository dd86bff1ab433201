/*
 * Emits a view's system UI visibility flags as Integers each time they change. Every subscription
 * installs a listener on the view that forwards the flags, and its onDispose clears the view's
 * listener.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.Observable;
import android.view.View;

final class SystemUiVisibilityObservable extends Observable<Integer> {
    private final View view;

    SystemUiVisibilityObservable(View view) {
        this.view = view;
    }

    @Override
    protected void subscribeActual(Observer<? super Integer> observer) {
        if (!ObserverValidator.validate(observer)) {
            return;
        }
        SystemUiVisibilityListener visibilityListener = new SystemUiVisibilityListener(view, observer);
        observer.onSubscribe(visibilityListener);
        // A view holds one such listener, so a later subscription replaces this one. The
        // subscriber gets its disposable before the listener is attached.
        view.setOnSystemUiVisibilityChangeListener(visibilityListener);
    }

    final static class SystemUiVisibilityListener extends DisposableObserver
            implements View.OnSystemUiVisibilityChangeListener {
        private final View view;
        private final Observer<? super Integer> observer;

        SystemUiVisibilityListener(View view, Observer<? super Integer> emitter) {
            this.view = view;
            this.observer = emitter;
        }

        @Override
        protected void onDispose() {
            view.setOnSystemUiVisibilityChangeListener(null);
        }

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // Flags that arrive after disposal are dropped.
            if (!isDisposed()) {
                observer.onNext(visibility);
            }
        }
    }
}
