/*
 * Emits a ViewEvent with the view's new and old bounds on each layout change, for RxJava
 * subscribers. addOnLayoutChangeListener keeps several listeners, so each subscription adds its
 * own. Disposing removes only that subscription's listener.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.Observable;
import android.view.View;

final class ViewLayoutChangeObservable extends Observable<ViewEvent> {

    private final View view;

    ViewLayoutChangeObservable(View view) {
        this.view = view;
    }

    @Override
    protected void subscribeActual(Observer<? super ViewEvent> observer) {
        // For an observer that fails validation, the subscription ends before any listener is
        // added.
        if (!ObserverValidator.isObserverValid(observer)) {
            return;
        }

        LayoutChangeListener listener = new LayoutChangeListener( view, observer);
        // Passing the listener to onSubscribe lets the subscriber dispose it, which removes it
        // from the view.
        observer.onSubscribe(listener);
        view.addOnLayoutChangeListener(listener);
    }

    static final class LayoutChangeListener extends DisposableObserver
            implements View.OnLayoutChangeListener {

        private final View view;
        private final Observer<? super ViewEvent> observer;

        LayoutChangeListener(View view, Observer<? super ViewEvent> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        protected void onDispose() {
            view.removeOnLayoutChangeListener(this);
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                                   int bottom, int oldLeft, int oldTop, int oldRight,
                                   int oldBottom) {
            // Callbacks that arrive after disposal are dropped, so the observer gets no events
            // once it disposes.
            if (!isDisposed()) {
                observer.onNext(ViewEvent.create( v, left, top, right,
                        bottom, oldLeft, oldTop, oldRight, oldBottom));
            }
        }

    }
}
