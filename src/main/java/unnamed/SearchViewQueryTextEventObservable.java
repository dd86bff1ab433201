/*
 * On subscription, emitTo creates a Listener that is both the observer's Disposable and the view's
 * query listener. produceValue builds the current-query event, marked as not submitted. Disposing
 * the Listener removes it from the view.
 */
package unnamed;

import android.widget.SearchView;

import com.jakewharton.rxbinding2.widget.SearchViewQueryTextEvent;

import io.reactivex.Observer;

/**
 * Emits query text events of the view: its current text first, then each change and each submit
 * while subscribed.
 */
final class SearchViewQueryTextEventObservable extends DeferredObservable<SearchViewQueryTextEvent> {
    private final SearchView view;

    SearchViewQueryTextEventObservable(SearchView view) {
        this.view = view;
    }

    @Override
    protected void emitTo(Observer<? super SearchViewQueryTextEvent> observer) {
        Listener listener = new Listener(view, observer);
        // onSubscribe comes before the listener is installed, so the observer holds the Disposable
        // before any event reaches it.
        observer.onSubscribe(listener);
        // The view has a single listener slot, so this replaces any listener set before.
        view.setOnQueryTextListener(listener);
    }

    @Override
    protected SearchViewQueryTextEvent produceValue() {
        return SearchViewQueryTextEvent.create(view, view.getQuery(), false);
    }

    static final class Listener extends DisposableObserver implements SearchView.OnQueryTextListener {
        private final SearchView view;
        private final Observer<? super SearchViewQueryTextEvent> observer;

        Listener(SearchView view, Observer<? super SearchViewQueryTextEvent> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning true reports the change as handled. After disposal, false is returned and
            // nothing is emitted.
            if (!isDisposed()) {
                observer.onNext(SearchViewQueryTextEvent.create(view, s, false));
                return true;
            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false after disposal lets the SearchView run its default submit action.
            if (!isDisposed()) {
                observer.onNext(SearchViewQueryTextEvent.create(view, query, true));
                return true;
            }
            return false;
        }

        @Override
        protected void onDispose() {
            // Unconditionally clears the view's listener, so the view stops referencing this
            // observer.
            view.setOnQueryTextListener(null);
        }
    }
}
