/*
 * Turns taps on a Toolbar's navigation button into an RxJava stream that emits one fixed marker
 * object, Notification.INSTANCE, per tap. Each subscription installs a new navigation click
 * listener, replacing any earlier one, and disposing the subscription clears the listener.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.Observable;
import android.view.View;
import android.widget.Toolbar;

import androidx.annotation.RequiresApi;

import com.jakewharton.rxbinding2.internal.Notification;

@RequiresApi(21)
final class ToolbarNavigationObservable2 extends Observable<Object> {
  private final Toolbar toolbar;

  ToolbarNavigationObservable2(Toolbar toolbar) {
    this.toolbar = toolbar;
  }

  @Override protected void subscribeActual(Observer<? super Object> observer) {
    // When the validator rejects the observer, no listener is installed and subscribing ends here.
    if (!ObserverValidator.validate(observer)) {
      return;
    }
    ToolbarClickListener listener = new ToolbarClickListener(toolbar, observer);
    // onSubscribe runs before the listener is set, so the observer already holds its disposable
    // before any click can arrive.
    observer.onSubscribe(listener);
    toolbar.setNavigationOnClickListener(listener);
  }

  static final class ToolbarClickListener extends DisposableObserver
      implements View.OnClickListener {
    private final Toolbar toolbar;
    private final Observer<? super Object> observer;

    ToolbarClickListener(Toolbar toolbar, Observer<? super Object> observer) {
      this.toolbar = toolbar;
      this.observer = observer;
    }

    @Override protected void onDispose() {
      toolbar.setNavigationOnClickListener(null);
    }

    @Override public void onClick(View v) {
      if (!isDisposed()) {
        observer.onNext(Notification.INSTANCE);
      }
    }
  }
}
