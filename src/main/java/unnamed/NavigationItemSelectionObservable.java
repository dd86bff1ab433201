/*
 * Turns a NavigationView's selection callback into an Observable. Each subscription made on the
 * main thread installs its own listener on the view, and that listener forwards selected items
 * until it is disposed. The view holds only one such listener, so a later subscription replaces
 * the listener of an earlier one.
 */
package unnamed;

import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;
import com.jakewharton.rxbinding2.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * Emits each item selected in a NavigationView.
 */
final class NavigationItemSelectionObservable extends Observable<MenuItem> {
    private final NavigationView view;

    NavigationItemSelectionObservable(NavigationView view) {
        this.view = view;
    }

    @Override
    protected void subscribeActual(Observer<? super MenuItem> observer) {
        // Off the main thread, checkMainThread has already reported the error to the observer, so
        // no listener is installed.
        if (!Preconditions.checkMainThread(observer)) {
            return;
        }
        SelectionListener listener = new SelectionListener(view, observer);
        observer.onSubscribe(listener);
        view.setNavigationItemSelectedListener(listener);
    }

    static final class SelectionListener extends DisposableObserver
            implements NavigationView.OnNavigationItemSelectedListener {
        private final NavigationView view;
        private final Observer<? super MenuItem> observer;

        SelectionListener(NavigationView view, Observer<? super MenuItem> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            if (!isDisposed()) {
                observer.onNext(item);
                // Returning true marks the item as selected in the view; after disposal, false
                // leaves the selection unchanged.
                return true;
            }
            return false;
        }

        @Override
        protected void onDispose() {
            view.setNavigationItemSelectedListener(null);
        }
    }
}
