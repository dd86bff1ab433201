/*
 * Turns editor actions on a TextView into a stream of TextViewEditorEvent values and emits only
 * those the predicate accepts. Each subscription installs its own listener, which replaces any
 * editor action listener already on the view, and disposing sets the view's listener back to null.
 */
package unnamed;

import io.reactivex.Observer;

import io.reactivex.Observable;
import android.view.KeyEvent;
import android.widget.TextView;

final class TextViewEditorActionObservable extends Observable<TextViewEditorEvent> {
  private final TextView textView;
  private final ThrowingPredicate<? super TextViewEditorEvent> handled;

  TextViewEditorActionObservable(TextView view, ThrowingPredicate<? super TextViewEditorEvent> handled) {
    this.textView = view;
    this.handled = handled;
  }

  @Override protected void subscribeActual(Observer<? super TextViewEditorEvent> observer) {
    if (!ObserverValidator.validate(observer)) {
      return;
    }
    EditorActionListener listener = new EditorActionListener(textView, observer, handled);
    // onSubscribe runs before the listener is installed, so the observer holds its disposable
    // before any event can arrive.
    observer.onSubscribe(listener);
    textView.setOnEditorActionListener(listener);
  }

  static final class EditorActionListener extends ListenerDisposable
      implements TextView.OnEditorActionListener {
    private final TextView textView;
    private final Observer<? super TextViewEditorEvent> observer;
    private final ThrowingPredicate<? super TextViewEditorEvent> handled;

    EditorActionListener(TextView textView, Observer<? super TextViewEditorEvent> observer,
        ThrowingPredicate<? super TextViewEditorEvent> handled) {
      this.textView = textView;
      this.observer = observer;
      this.handled = handled;
    }

    @Override protected void onDispose() {
      textView.setOnEditorActionListener(null);
    }

    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      TextViewEditorEvent editorEvent = TextViewEditorEvent.create(textView, actionId, event);
      try {
        // Returning true consumes the action; when the listener is disposed or the predicate
        // rejects the event, false is returned and the TextView keeps its default handling.
        if (!isDisposed() && handled.test(editorEvent)) {
          observer.onNext(editorEvent);
          return true;
        }
      } catch (Exception exception) {
        // A predicate that throws ends the stream with onError, and dispose then detaches the
        // listener from the view.
        observer.onError(exception);
        dispose();
      }
      return false;
    }
  }
}
