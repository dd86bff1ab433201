/*
 * Emits an event each time a menu item's action view expands or collapses, for RxJava subscribers.
 * Each subscription installs its own listener as the item's single action-expand listener, so a
 * later subscription replaces an earlier one's listener. Disposing sets the item's listener back
 * to null. Each event first goes through the predicate. The boolean result is returned to the menu
 * framework and decides whether the expand or collapse may proceed.
 */
package unnamed;

import com.jakewharton.rxbinding2.internal.Preconditions;
import io.reactivex.Observer;
import io.reactivex.Observable;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

final class MenuItemExpandObservable extends Observable<MenuItemEvent> {

    private final MenuItem menuItem;
    private final ThrowingPredicate<? super MenuItemEvent> predicate;

    MenuItemExpandObservable( MenuItem menuItem, ThrowingPredicate<? super MenuItemEvent> predicate) {
        this.menuItem = menuItem;
        this.predicate = predicate;
    }

    @Override protected void subscribeActual(Observer<? super MenuItemEvent> observer) {
        // Off the main thread this returns false and no listener is installed.
        if (!Preconditions.checkMainThread(observer)) {
            return;
        }

        MenuItemExpandListener listener = new MenuItemExpandListener( menuItem, predicate, observer);
        // Handing the listener to onSubscribe lets the subscriber dispose it, which detaches it
        // from the item through onDispose.
        observer.onSubscribe(listener);
        MenuItemCompat.setOnActionExpandListener(menuItem, listener);
    }

    static final class MenuItemExpandListener extends DisposableObserver
            implements MenuItemCompat.OnActionExpandListener{

        private final MenuItem menuItem;
        private final ThrowingPredicate<? super MenuItemEvent> predicate;
        private final Observer<? super MenuItemEvent> observer;

        MenuItemExpandListener(MenuItem menuItem, ThrowingPredicate<? super MenuItemEvent> predicate, Observer<? super MenuItemEvent> observer) {
            this.menuItem = menuItem;
            this.predicate = predicate;
            this.observer = observer;
        }

        /**
         * Returns true only when the listener is not disposed and the predicate accepts. Otherwise
         * the event is dropped and false is returned, so the item does not expand or collapse.
         */
        private boolean emitIfMatches(MenuItemEvent event) {
            if (!isDisposed()) {
                try {
                    if (predicate.test(event)) {
                        observer.onNext(event);
                        return true;
                    }
                } catch (Exception e) {
                    // A throwing predicate ends the stream and disposes the listener, which also
                    // detaches it from the item; the event is refused.
                    observer.onError(e);
                    dispose();
                }
            }
            return false;
        }

        @Override
        protected void onDispose() {
            MenuItemCompat.setOnActionExpandListener(menuItem, null);
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            return emitIfMatches( MenuItemCollapseEvent.create(item));
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            return emitIfMatches( MenuItemExpandEvent.create(item));
        }

    }
}
