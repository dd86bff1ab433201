/*
 * Exposes a CompoundButton's checked state as a stream of Boolean values. emitTo installs a
 * listener that forwards every checked change to the observer, and produceValue supplies the
 * button's current state on demand.
 */
package unnamed;

import io.reactivex.Observer;
import android.widget.CompoundButton;

final class CheckedChangeObservable extends DeferredObservable<Boolean> {

  private final CompoundButton view;

  CheckedChangeObservable(CompoundButton view) {
    this.view = view;
  }

  @Override protected void emitTo(Observer<? super Boolean> observer) {
    if (!ObserverValidator.checkObserver(observer)) {
      return;
    }

    CheckedChangeListener listener = new CheckedChangeListener(view, observer);

    // The listener is also the observer's Disposable and is handed over before it is attached, so
    // disposing it runs onDispose, which clears the button's listener.
    observer.onSubscribe(listener);
    view.setOnCheckedChangeListener(listener);
  }

  @Override protected Boolean produceValue() {
    return view.isChecked();
  }

  static final class CheckedChangeListener extends DisposableObserver implements CompoundButton.OnCheckedChangeListener {

    private final CompoundButton view;
    private final Observer<? super Boolean> observer;

    CheckedChangeListener(CompoundButton view, Observer<? super Boolean> observer) {
      this.view = view;
      this.observer = observer;
    }

    @Override protected void onDispose() {
      view.setOnCheckedChangeListener(null);
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // Changes that arrive after disposal are dropped rather than forwarded.
      if (!isDisposed()) {
        observer.onNext(isChecked);
      }
    }
  }
}
