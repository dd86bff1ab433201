/*
 * Emits Notification.INSTANCE for each click on a view, for each observer that
 * ObserverValidator.validate accepts. Each subscription installs its own click listener, which
 * replaces any listener already on the view, and disposing removes the view's listener.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.Observable;
import android.view.View;

import com.jakewharton.rxbinding2.internal.Notification;

final class ViewClickObservable extends Observable<Object> {
    private final View view;

    ViewClickObservable(View view) {
        this.view = view;
    }

    @Override
    protected void subscribeActual(Observer<? super Object> observer) {
        if(ObserverValidator.validate(observer)) {
            ClickListener listener = new ClickListener(view, observer);
            // The observer gets its disposable before the listener is attached, so it can dispose
            // before any click arrives.
            observer.onSubscribe(listener);
            view.setOnClickListener(listener);
        }

    }

    static final class ClickListener extends DisposableObserver implements View.OnClickListener {
        private final View view;
        private final Observer<? super Object> observer;

        ClickListener(View view, Observer<? super Object> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        protected void onDispose() {
            // Clears whatever click listener the view currently holds.
            view.setOnClickListener(null);
        }

        @Override
        public void onClick(View v) {
            // Clicks that arrive after disposal are dropped.
            if(!isDisposed()) {
                observer.onNext(Notification.INSTANCE);
            }

        }
    }
}
