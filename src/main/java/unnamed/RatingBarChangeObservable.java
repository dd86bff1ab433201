/*
 * Bridges a RatingBar's change listener into an RxJava stream. Each subscription installs its own
 * listener on the bar, and disposing the subscription removes that listener again.
 */
package unnamed;

import com.jakewharton.rxbinding2.internal.Preconditions;
import io.reactivex.Observer;
import android.widget.RatingBar;

/**
 * Emits a RatingBarChangeEvent for each rating change on one RatingBar. getInitialValue builds an
 * event from the bar's current rating with the user flag false.
 */
final class RatingBarChangeObservable extends com.jakewharton.rxbinding2.InitialValueObservable<RatingBarChangeEvent> {
    private final RatingBar ratingBar;

    RatingBarChangeObservable(RatingBar rb) {
        this.ratingBar = rb;
    }

    @Override
    protected void subscribeListener(Observer<? super RatingBarChangeEvent> o) {
        // The listener is installed only when the main-thread check passes; when it fails, nothing
        // is attached to the bar.
        if (Preconditions.checkMainThread(o)) {
            RatingBarListener l = new RatingBarListener(this.ratingBar, o);
            // The bar holds only one listener, so a newer subscription replaces an older one, and
            // the older one stops receiving events.
            this.ratingBar.setOnRatingBarChangeListener(l);
            o.onSubscribe(l);
        }
    }

    @Override
    protected RatingBarChangeEvent getInitialValue() {
        return RatingBarChangeEvent.create(this.ratingBar, this.ratingBar.getRating(), false);
    }

    static final class RatingBarListener extends DisposableObserver implements RatingBar.OnRatingBarChangeListener {
        private final Observer<? super RatingBarChangeEvent> observer;
        private final RatingBar ratingBar;

        RatingBarListener(RatingBar rb, Observer<? super RatingBarChangeEvent> o) {
            this.ratingBar = rb;
            this.observer = o;
        }

        @Override
        protected void onDispose() {
            // Clearing the bar's listener on dispose stops further callbacks and drops the bar's
            // reference to this observer.
            this.ratingBar.setOnRatingBarChangeListener(null);
        }

        @Override
        public void onRatingChanged(RatingBar rb, float t, boolean b) {
            // Guards against a callback that arrives after dispose but before the listener has
            // been cleared.
            if (!isDisposed()) {
                this.observer.onNext(RatingBarChangeEvent.create(rb, t, b));
            }
        }
    }
}
