/*
 * Turns each dismissal of a popup menu into a notification emitted to an RxJava observer.
 * Subscribing validates the observer, hands it a disposable listener, then installs that listener
 * on the menu. Disposing clears the menu's dismiss listener, and dismissals after disposal emit
 * nothing.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.Observable;
import io.reactivex.android.MainThreadDisposable;
import androidx.appcompat.widget.PopupMenu;

import com.jakewharton.rxbinding2.internal.Notification;

final class DismissObservable extends Observable<Object> {
  private final PopupMenu menu;

  DismissObservable(PopupMenu menu) {
    this.menu = menu;
  }

  @Override protected void subscribeActual(Observer<? super Object> observer) {
    if (!ObserverValidator.validate(observer)) {
      return;
    }

    DismissListener listener = new DismissListener(menu, observer);
    // The observer gets its disposable before the listener is installed, so it can dispose before
    // any dismissal arrives.
    observer.onSubscribe(listener);
    menu.setOnDismissListener(listener);
  }

  static final class DismissListener extends MainThreadDisposable
      implements PopupMenu.OnDismissListener {
    private final PopupMenu menu;
    private final Observer<? super Object> observer;

    DismissListener(PopupMenu menu, Observer<? super Object> observer) {
      this.menu = menu;
      this.observer = observer;
    }

    @Override protected void onDispose() {
      menu.setOnDismissListener(null);
    }

    @Override public void onDismiss(PopupMenu menu) {
      if (!isDisposed()) {
        observer.onNext(Notification.INSTANCE);
      }
    }
  }
}
