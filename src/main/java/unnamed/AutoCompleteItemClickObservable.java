/*
 * Turns clicks on an AutoCompleteTextView's suggestions into an RxJava Observable. Each
 * subscription installs its own Listener as the view's only item-click listener, replacing any
 * listener set before it.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.jakewharton.rxbinding2.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * Emits an ItemClickEvent for each click on a suggestion of an AutoCompleteTextView. Disposing
 * removes the click listener.
 */
final class AutoCompleteItemClickObservable extends Observable<ItemClickEvent> {
    private final AutoCompleteTextView view;

    AutoCompleteItemClickObservable(AutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    protected void subscribeActual(Observer<? super ItemClickEvent> observer) {
        // Off the main thread, Preconditions reports an error to the observer and returns false,
        // and no listener is installed.
        if (!Preconditions.checkMainThread(observer)) {
            return;
        }
        Listener listener = new Listener(view, observer);
        // onSubscribe runs before the listener is attached, so the observer can dispose before any
        // click arrives.
        observer.onSubscribe(listener);
        view.setOnItemClickListener(listener);
    }

    static final class Listener extends DisposableObserver implements AdapterView.OnItemClickListener {
        private final AutoCompleteTextView view;
        private final Observer<? super ItemClickEvent> observer;

        Listener(AutoCompleteTextView view, Observer<? super ItemClickEvent> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
            // A click arriving after disposal is dropped.
            if (!isDisposed()) {
                observer.onNext(ItemClickEvent.create(parent, clickedView, position, id));
            }
        }

        @Override
        protected void onDispose() {
            // The view's item-click listener is set to null, whichever listener is installed at
            // that moment.
            view.setOnItemClickListener(null);
        }
    }
}
