/*
 * Emits Notification.INSTANCE each time the view's layout changes. subscribeActual returns early
 * when ObserverValidator.validate rejects the observer. Otherwise it passes a LayoutChangeObserver
 * to the observer as its disposable, then registers that object as a layout listener. Disposing it
 * removes the listener from the view.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.Observable;
import android.view.View;

import com.jakewharton.rxbinding2.internal.Notification;

final class ViewLayoutChangeObservable2 extends Observable<Object> {
  private final View view;

  ViewLayoutChangeObservable2(View view) {
    this.view = view;
  }

  @Override protected void subscribeActual(Observer<? super Object> observer) {
    if (!ObserverValidator.validate(observer)) {
      return;
    }
    LayoutChangeObserver listener = new LayoutChangeObserver(view, observer);
    // onSubscribe runs before the listener is added, so the observer holds the disposable before
    // any event can arrive.
    observer.onSubscribe(listener);
    view.addOnLayoutChangeListener(listener);
  }

  static final class LayoutChangeObserver extends DisposableObserver implements View.OnLayoutChangeListener {
    private final View view;
    private final Observer<? super Object> observer;

    LayoutChangeObserver(View view, Observer<? super Object> observer) {
      this.view = view;
      this.observer = observer;
    }

    @Override protected void onDispose() {
      view.removeOnLayoutChangeListener(this);
    }

    @Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
        int oldTop, int oldRight, int oldBottom) {
      // Layout changes that arrive after disposal are dropped instead of being forwarded.
      if (!isDisposed()) {
        observer.onNext(Notification.INSTANCE);
      }
    }
  }
}
