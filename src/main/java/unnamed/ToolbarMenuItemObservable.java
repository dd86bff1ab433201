/*
 * Turns clicks on a platform Toolbar's menu items into an RxJava stream of MenuItem values. On
 * subscribe, one listener, which is also the Disposable, is handed to the observer before it is
 * set on the toolbar. Disposing it removes the toolbar's click listener.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.Observer;

import android.view.MenuItem;
import android.widget.Toolbar;

import androidx.annotation.RequiresApi;

/**
 * Emits menu item clicks of a toolbar.
 */
@RequiresApi(21)
final class ToolbarMenuItemObservable extends Observable<MenuItem> {
    private final Toolbar toolbar;

    ToolbarMenuItemObservable(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    protected void subscribeActual(Observer<? super MenuItem> observer) {
        if (!ObserverValidator.check(observer)) {
            return;
        }
        MenuItemClickListener listener = new MenuItemClickListener(toolbar, observer);
        observer.onSubscribe(listener);
        toolbar.setOnMenuItemClickListener(listener);
    }

    static final class MenuItemClickListener extends ListenerDisposable
            implements Toolbar.OnMenuItemClickListener {
        private final Toolbar toolbar;
        private final Observer<? super MenuItem> observer;

        MenuItemClickListener(Toolbar toolbar, Observer<? super MenuItem> observer) {
            this.toolbar = toolbar;
            this.observer = observer;
        }

        @Override
        protected void onDispose() {
            // Sets the listener to null whatever is installed, so this also removes any listener
            // set on the toolbar after this one.
            toolbar.setOnMenuItemClickListener(null);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // After disposal, a click is not emitted and is reported as unhandled by returning
            // false.
            if (!isDisposed()) {
                observer.onNext(item);
                return true;
            }
            return false;
        }
    }
}
