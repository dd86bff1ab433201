/*
 * Turns a SeekBar's progress changes into an RxJava stream, optionally keeping only user-made or
 * only programmatic changes, with produceValue reading the bar's current progress.
 */
package unnamed;

import io.reactivex.Observer;

import android.widget.SeekBar;

import androidx.annotation.Nullable;

final class SeekBarProgressObservable2 extends DeferredObservable<Integer> {
    private final SeekBar seekBar;
    /**
     * Null passes every change; TRUE passes only changes made by the user and FALSE only those
     * made in code.
     */
    @Nullable
    private final Boolean fromUserFilter;

    SeekBarProgressObservable2(SeekBar seekBar, @Nullable Boolean fromUserFilter) {
        this.seekBar = seekBar;
        this.fromUserFilter = fromUserFilter;
    }

    @Override
    protected void emitTo(Observer<? super Integer> observer) {
        if (!ObserverValidator.validate(observer)) {
            return;
        }

        SeekBarProgressListener listener = new SeekBarProgressListener(
                this.seekBar, this.fromUserFilter, observer);

        // This replaces any other change listener on the bar, and it is set before onSubscribe so
        // that a dispose issued from onSubscribe clears the listener just installed.
        this.seekBar.setOnSeekBarChangeListener(listener);
        observer.onSubscribe(listener);
    }

    @Override
    protected Integer produceValue() {
        return this.seekBar.getProgress();
    }

    static final class SeekBarProgressListener
            extends ListenerDisposable
            implements SeekBar.OnSeekBarChangeListener {
        private final SeekBar seekBar;
        private final Boolean fromUserFilter;
        private final Observer<? super Integer> observer;

        SeekBarProgressListener(SeekBar seekBar, Boolean fromUserFilter,
                                Observer<? super Integer> observer) {
            this.seekBar = seekBar;
            this.fromUserFilter = fromUserFilter;
            this.observer = observer;
        }

        @Override
        protected void onDispose() {
            // Clears the bar's only change listener, ending delivery to this observer.
            this.seekBar.setOnSeekBarChangeListener(null);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Nothing is delivered after disposal. The filter is unboxed for the comparison, e.g.
            // FALSE drops a user drag (fromUser true) but passes a setProgress call from code.
            if (!this.isDisposed() &&
                    (this.fromUserFilter == null || this.fromUserFilter == fromUser)) {
                this.observer.onNext(progress);
            }
        }
    }
}
