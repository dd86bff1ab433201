/*
 * Turns key presses on a view into an Observable. Each subscription, made on the main thread,
 * installs a Listener as the view's key listener; events the predicate accepts are emitted and
 * consumed, and disposing removes the listener again.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.Observable;
import com.jakewharton.rxbinding2.internal.Preconditions;
import android.view.KeyEvent;
import android.view.View;

/**
 * 键盘事件监听
 */
final class KeyEventObservable extends Observable<KeyEvent> {
  private final View view;
  private final Predicate2<? super KeyEvent> predicate;

  KeyEventObservable(View view, Predicate2<? super KeyEvent> predicate) {
    this.view = view;
    this.predicate = predicate;
  }

  @Override
  protected void subscribeActual(Observer<? super KeyEvent> observer) {
    if (!Preconditions.checkMainThread(observer)) {
      return;
    }
    Listener listener = new Listener(view, predicate, observer);
    // The observer receives the disposable before the listener is attached, so it can cancel
    // before any key event arrives.
    observer.onSubscribe(listener);
    view.setOnKeyListener(listener);
  }

  static final class Listener extends ListenerDisposable implements View.OnKeyListener {
    private final View view;
    private final Observer<? super KeyEvent> observer;
    private final Predicate2<? super KeyEvent> predicate;

    Listener(View view, Predicate2<? super KeyEvent> predicate, Observer<? super KeyEvent> observer) {
      this.view = view;
      this.predicate = predicate;
      this.observer = observer;
    }

    @Override
    protected void onDispose() {
      view.setOnKeyListener(null);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      if (!isDisposed()) {
        try {
          if (predicate.test(event)) {
            observer.onNext(event);
            // True marks the event consumed; rejected events, and any after disposal, return false
            // so the view handles them normally.
            return true;
          }
        } catch (Exception e) {
          // A predicate that throws ends the stream with that error and detaches the listener.
          observer.onError(e);
          dispose();
        }
      }
      return false;
    }
  }
}
