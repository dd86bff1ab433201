/*
 * Wraps a SeekBar's change callbacks as an RxJava stream of SeekBarChangeEvent values. Each
 * subscription installs a listener that forwards progress, start-tracking and stop-tracking
 * events, and disposing it removes the listener from the bar.
 */
package unnamed;

import io.reactivex.Observer;
import android.widget.SeekBar;

final class SeekBarProgressObservable extends DeferredObservable<SeekBarChangeEvent> {

  private final SeekBar seekBar;

  SeekBarProgressObservable(SeekBar seekBar) {
    this.seekBar = seekBar;
  }

  @Override protected void emitTo(Observer<? super SeekBarChangeEvent> observer) {
    // An observer that fails the check gets nothing, and no listener is installed.
    if (!ObserverValidator.isValidObserver(observer)) return;

    SeekBarChangeListener seekBarChangeListener = new SeekBarChangeListener(seekBar, observer);
    // This replaces any listener already on the bar, so only the latest subscriber receives
    // events.
    seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    observer.onSubscribe(seekBarChangeListener);
  }

  @Override protected SeekBarChangeEvent produceValue() {
    // The current progress, marked as not coming from the user.
    return SeekBarEvents.create(seekBar, seekBar.getProgress(), false);
  }

  static final class SeekBarChangeListener extends DisposableObserver
      implements SeekBar.OnSeekBarChangeListener {
    private final SeekBar view;
    private final Observer<? super SeekBarChangeEvent> observer;

    SeekBarChangeListener(SeekBar view, Observer<? super SeekBarChangeEvent> observer) {
      this.view = view;
      this.observer = observer;
    }

    /**
     * Clears whatever listener the bar holds at that moment.
     */
    @Override protected void onDispose() {
      view.setOnSeekBarChangeListener(null);
    }

    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Callbacks that arrive after disposal are dropped.
      if (!isDisposed()) {
        observer.onNext(SeekBarEvents.create(seekBar, progress, fromUser));
      }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
      if (!isDisposed()) {
        observer.onNext(SeekBarStartEvents.create(seekBar));
      }

    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
      if (!isDisposed()) {
        observer.onNext(SeekBarStopEvents.create(seekBar));
      }
    }

  }
}
