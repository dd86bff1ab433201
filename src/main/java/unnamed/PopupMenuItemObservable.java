/*
 * Turns clicks on a PopupMenu's items into an Observable of MenuItem, with one listener per
 * subscription. Subscribing on the main thread installs a listener that forwards each click to the
 * observer, and disposing it clears the menu's click listener.
 */
package unnamed;

import com.jakewharton.rxbinding2.internal.Preconditions;
import io.reactivex.Observer;
import io.reactivex.Observable;
import android.view.MenuItem;
import android.widget.PopupMenu;

final class PopupMenuItemObservable extends Observable<MenuItem> {
    private final PopupMenu popupMenu;

    PopupMenuItemObservable(PopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    @Override
    protected void subscribeActual(Observer<? super MenuItem> observer) {
        if (!Preconditions.checkMainThread(observer)) {
            return;
        }

        PopupMenuItemListener listener = new PopupMenuItemListener(popupMenu, observer);
        // The listener is set before onSubscribe so clicks count from subscription onward; a later
        // subscriber's listener replaces this one on the menu.
        popupMenu.setOnMenuItemClickListener(listener);
        observer.onSubscribe(listener);
    }

    static final class PopupMenuItemListener extends DisposableObserver
            implements PopupMenu.OnMenuItemClickListener {
        private final PopupMenu menu;
        private final Observer<? super MenuItem> observer;

        PopupMenuItemListener(PopupMenu menu, Observer<? super MenuItem> observer) {
            this.menu = menu;
            this.observer = observer;
        }

        @Override
        protected void onDispose() {
            menu.setOnMenuItemClickListener(null);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returning true marks the click as handled; after disposal nothing is emitted and
            // false is returned.
            if (!isDisposed()) {
                observer.onNext(item);
                return true;
            }
            return false;
        }
    }
}
