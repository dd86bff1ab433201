/*
 * Observable that, for each subscriber, emits an attached event whenever the view attaches to a
 * window and a detached event whenever it detaches. Each subscription registers its own listener,
 * and disposing the subscription removes that listener from the view.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.Observable;
import android.view.View;

import com.jakewharton.rxbinding2.view.ViewAttachAttachedEvent;
import com.jakewharton.rxbinding2.view.ViewAttachDetachedEvent;
import com.jakewharton.rxbinding2.view.ViewAttachEvent;

final class ViewAttachObservable extends Observable<ViewAttachEvent> {
    private final View view;

    ViewAttachObservable(View view) {
        this.view = view;
    }

    @Override
    protected void subscribeActual(Observer<? super ViewAttachEvent> observer) {
        // When validate rejects the observer, return without calling onSubscribe or adding a
        // listener.
        if (!ObserverValidator.validate(observer)) {
            return;
        }
        AttachListener listener = new AttachListener(view, observer);
        // The observer receives its disposable before the listener is registered, so it can cancel
        // before any event arrives.
        observer.onSubscribe(listener);
        view.addOnAttachStateChangeListener(listener);
    }

    static final class AttachListener extends ListenerDisposable
            implements View.OnAttachStateChangeListener {
        private final View view;
        private final Observer<? super ViewAttachEvent> observer;

        AttachListener(View view, Observer<? super ViewAttachEvent> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        protected void onDispose() {
            view.removeOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            // Events that arrive after disposal but before the listener is removed are dropped.
            if (!isDisposed()) {
                // The emitted event carries the observed view, not the callback's v argument.
                observer.onNext(ViewAttachAttachedEvent.create(view));
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (!isDisposed()) {
                observer.onNext(ViewAttachDetachedEvent.create(view));
            }
        }
    }
}
