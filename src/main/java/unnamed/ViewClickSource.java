/*
 * Each subscription installs its own ClickListener on the view and passes it to the observer as
 * the disposable. Clicks are forwarded until disposal, which clears the view's click listener. An
 * observer rejected by ObserverValidator is not subscribed at all.
 */
package unnamed;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * Emits the view each time it is clicked.
 */
final class ViewClickSource extends Observable<View> {
    private final View view;

    ViewClickSource(View view) {
        this.view = view;
    }

    @Override
    protected void subscribeActual(Observer<? super View> observer) {
        if (!ObserverValidator.validate(observer)) {
            return;
        }
        ClickListener listener = new ClickListener(view, observer);
        // Rx requires onSubscribe before any onNext, so the observer holds its disposable before a
        // click can be delivered.
        observer.onSubscribe(listener);
        // A view holds one click listener, so this replaces any existing one.
        view.setOnClickListener(listener);
    }

    static final class ClickListener extends ListenerDisposable implements View.OnClickListener {
        private final View view;
        private final Observer<? super View> observer;

        ClickListener(View view, Observer<? super View> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onClick(View v) {
            if (!isDisposed()) {
                // The captured view is emitted, not the argument, though both are the same view.
                observer.onNext(view);
            }
        }

        @Override
        protected void onDispose() {
            view.setOnClickListener(null);
        }
    }
}
