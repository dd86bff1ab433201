/*
 * Emits plain query text. emitTo installs a Listener that only forwards text changes, produceValue
 * returns the current query, and disposal clears the view's listener.
 */
package unnamed;

import android.widget.SearchView;

import io.reactivex.Observer;

/**
 * Emits the query text of the view: its current text first, then each change while subscribed.
 */
final class SearchViewQueryTextObservable extends DeferredObservable<CharSequence> {
    private final SearchView view;

    SearchViewQueryTextObservable(SearchView view) {
        this.view = view;
    }

    @Override
    protected void emitTo(Observer<? super CharSequence> observer) {
        Listener listener = new Listener(view, observer);
        // The Disposable is handed over before the listener is installed, so disposal is possible
        // from the first event on.
        observer.onSubscribe(listener);
        view.setOnQueryTextListener(listener);
    }

    @Override
    protected CharSequence produceValue() {
        return view.getQuery();
    }

    static final class Listener extends DisposableObserver implements SearchView.OnQueryTextListener {
        private final SearchView view;
        private final Observer<? super CharSequence> observer;

        Listener(SearchView view, Observer<? super CharSequence> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Once disposed, changes are neither emitted nor reported as handled.
            if (!isDisposed()) {
                observer.onNext(s);
                return true;
            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submits always return false and are never emitted, so the SearchView's default
            // submit action still runs.
            return false;
        }

        @Override
        protected void onDispose() {
            view.setOnQueryTextListener(null);
        }
    }
}
