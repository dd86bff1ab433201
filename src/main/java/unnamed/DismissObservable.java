package unnamed;

import androidx.appcompat.widget.PopupMenu;

import com.jakewharton.rxbinding2.internal.Notification;

final class DismissObservable extends Observable3<Object> {
  private final PopupMenu menu;

  DismissObservable(PopupMenu menu) {
    this.menu = menu;
  }

  @Override protected void subscribeActual(ij2<? super Object> observer) {
    if (!ObserverValidator.validate(observer)) {
      return;
    }

    // The observer gets the disposable before the listener is set. Setting it replaces any dismiss
    // listener already on the menu.
    DismissListener listener = new DismissListener(menu, observer);
    observer.onSubscribe(listener);
    menu.setOnDismissListener(listener);
  }

  static final class DismissListener extends d52
      implements PopupMenu.OnDismissListener {
    private final PopupMenu menu;
    private final ij2<? super Object> observer;

    DismissListener(PopupMenu menu, ij2<? super Object> observer) {
      this.menu = menu;
      this.observer = observer;
    }

    /**
     * Removes the menu's dismiss listener, so no further dismissals reach this object.
     */
    @Override protected void b() {
      menu.setOnDismissListener(null);
    }

    @Override public void onDismiss(PopupMenu menu) {
      // Dismissals after disposal are dropped.
      if (!isDisposed()) {
        observer.onNext(Notification.INSTANCE);
      }
    }
  }
}
