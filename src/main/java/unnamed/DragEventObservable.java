/*
 * Turns drag events on one view into an RxJava stream of DragEvent, passing on only the events the
 * given predicate accepts. Each subscription builds one listener that serves as both the
 * subscriber's disposable and the view's drag listener. Its onDispose removes the listener from
 * the view.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.Observable;
import android.view.DragEvent;
import android.view.View;

final class DragEventObservable extends Observable<DragEvent> {
    private final View view;
    private final Predicate2<? super DragEvent> predicate;

    DragEventObservable(View view, Predicate2<? super DragEvent> predicate) {
        this.view = view;
        this.predicate = predicate;
    }

    @Override
    protected void subscribeActual(Observer<? super DragEvent> observer) {
        if (!ObserverValidator.validate(observer)) {
            return;
        }
        DragEventListener listener = new DragEventListener(view, predicate, observer);
        observer.onSubscribe(listener);
        // The subscriber gets its disposable before the listener is attached, so it can dispose
        // before any drag event arrives. A view holds one drag listener, so a later subscription
        // replaces this one.
        view.setOnDragListener(listener);
    }

    final static class DragEventListener extends DisposableObserver implements View.OnDragListener {
        private final View view;
        private final Predicate2<? super DragEvent> predicate;
        private final Observer<? super DragEvent> observer;

        DragEventListener(View view, Predicate2<? super DragEvent> predicate, Observer<? super DragEvent> emitter) {
            this.view = view;
            this.predicate = predicate;
            this.observer = emitter;
        }

        @Override
        protected void onDispose() {
            view.setOnDragListener(null);
        }

        @Override
        public boolean onDrag(View view, DragEvent event) {
            if (!isDisposed()) {
                try {
                    // Returning true marks an accepted event as handled. Rejected events, events
                    // after disposal and events whose predicate throws all return false.
                    if (predicate.test(event)) {
                        observer.onNext(event);
                        return true;
                    }
                } catch (Exception exception) {
                    // An exception from the predicate ends the stream with onError, and the
                    // listener disposes itself so no more events are sent.
                    observer.onError(exception);
                    dispose();
                }
            }
            return false;
        }
    }
}
