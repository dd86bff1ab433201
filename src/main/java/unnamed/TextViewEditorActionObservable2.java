/*
 * Observable that emits the action id each time a TextView editor action passes a predicate.
 * Subscribing installs one listener per observer as the view's editor action listener, replacing
 * any earlier one. Disposing that listener clears it again.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.Observable;
import android.view.KeyEvent;
import android.widget.TextView;

final class TextViewEditorActionObservable2 extends Observable<Integer> {

  private final TextView view;
  private final Predicate2<? super Integer> predicate;

  TextViewEditorActionObservable2(TextView view, Predicate2<? super Integer> predicate) {
    this.view = view;
    this.predicate = predicate;
  }

  @Override protected void subscribeActual(Observer<? super Integer> observer) {
    // A failed check stops here with no listener set.
    if (!Preconditions.checkObserver(observer)) {
      return;
    }

    EditorActionDisposable listener = new EditorActionDisposable(view, observer, predicate);
    // onSubscribe comes first so the observer holds the disposable before any action can arrive.
    observer.onSubscribe(listener);
    view.setOnEditorActionListener(listener);
  }

  static final class EditorActionDisposable extends DisposableObserver
      implements TextView.OnEditorActionListener {

    private final TextView view;
    private final Observer<? super Integer> observer;
    private final Predicate2<? super Integer> predicate;

    EditorActionDisposable(TextView view, Observer<? super Integer> observer, Predicate2<? super Integer> predicate) {
      this.view = view;
      this.observer = observer;
      this.predicate = predicate;
    }

    @Override protected void onDispose() {
      view.setOnEditorActionListener(null);
    }

    /**
     * Returns true only when the action is emitted, consuming it; false leaves the view's default
     * handling. If the predicate throws, the error goes to onError and the listener disposes
     * itself.
     */
    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
      try {
        if (!isDisposed() && predicate.test(actionId)) {
          observer.onNext(actionId);
          return true;
        }
      } catch (Exception e) {
        observer.onError(e);
        dispose();
      }
      return false;
    }
  }
}
