/*
 * Observable that emits Notification.INSTANCE for each click on one MenuItem that the predicate
 * accepts. Subscribing installs a listener on the item that doubles as the subscriber's
 * Disposable, and disposing clears the item's click listener. A new subscription replaces the
 * item's listener, so an earlier subscriber stops getting clicks.
 */
package unnamed;

import com.jakewharton.rxbinding2.internal.Preconditions;
import io.reactivex.Observer;
import io.reactivex.Observable;
import android.view.MenuItem;

import com.jakewharton.rxbinding2.internal.Notification;

final class MenuItemClickObservable extends Observable<Object> {
    private final MenuItem menuItem;
    private final ThrowingPredicate<? super MenuItem> handled;

    MenuItemClickObservable(MenuItem menuItem, ThrowingPredicate<? super MenuItem> handled) {
        this.menuItem = menuItem;
        this.handled = handled;
    }

    @Override
    protected void subscribeActual(Observer<? super Object> observer) {
        if (!Preconditions.checkMainThread(observer)) {
            return;
        }

        MenuItemClickObservable.MenuItemClickListener listener = new MenuItemClickObservable.MenuItemClickListener(this.menuItem, this.handled, observer);

        // onSubscribe comes first so the observer holds its Disposable before any click can
        // arrive.
        observer.onSubscribe(listener);
        this.menuItem.setOnMenuItemClickListener(listener);
    }

    static final class MenuItemClickListener extends DisposableObserver implements MenuItem.OnMenuItemClickListener {
        private final MenuItem menuItem;
        private final ThrowingPredicate<? super MenuItem> handled;
        private final Observer<? super Object> observer;

        MenuItemClickListener(MenuItem menuItem, ThrowingPredicate<? super MenuItem> handled, Observer<? super Object> observer) {
            this.menuItem = menuItem;
            this.handled = handled;
            this.observer = observer;
        }

        @Override
        protected void onDispose() {
            this.menuItem.setOnMenuItemClickListener(null);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (!this.isDisposed()) {
                try {
                    // The predicate sees the captured menuItem, not the item argument; true emits
                    // and consumes the click, while false leaves it to the menu.
                    if (this.handled.test(this.menuItem)) {
                        this.observer.onNext(Notification.INSTANCE);
                        return true;
                    }
                } catch (Exception e) {
                    // A throwing predicate ends the stream: the error reaches the observer and
                    // dispose removes the listener.
                    this.observer.onError(e);
                    this.dispose();
                }
            }

            return false;
        }
    }

}
