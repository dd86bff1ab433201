/*
 * Wraps an app bar's offset-change callback as an RxJava Observable. Each subscription creates its
 * own listener, which forwards the app bar's vertical offsets to one observer until it is
 * disposed, and then removes itself from the app bar.
 */
package unnamed;

import com.google.android.material.appbar.AppBarLayout;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * Emits the vertical offset of an app bar each time it changes.
 */
final class AppBarLayoutOffsetObservable extends Observable<Integer> {
    private final AppBarLayout view;

    AppBarLayoutOffsetObservable(AppBarLayout view) {
        this.view = view;
    }

    @Override
    protected void subscribeActual(Observer<? super Integer> observer) {
        // When the validator rejects the observer, the method returns before any listener is
        // created or registered.
        if (!ObserverValidator.validate(observer)) {
            return;
        }
        OffsetListener listener = new OffsetListener(view, observer);
        // onSubscribe comes before registration, so the observer already holds its disposable when
        // the first offset arrives.
        observer.onSubscribe(listener);
        view.addOnOffsetChangedListener(listener);
    }

    static final class OffsetListener extends ListenerDisposable implements AppBarLayout.OnOffsetChangedListener {
        private final AppBarLayout view;
        private final Observer<? super Integer> observer;

        OffsetListener(AppBarLayout view, Observer<? super Integer> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Drops a callback that arrives after disposal.
            if (!isDisposed()) {
                observer.onNext(verticalOffset);
            }
        }

        @Override
        protected void onDispose() {
            // Detaching from the app bar lets go of the listener and, through it, the observer.
            view.removeOnOffsetChangedListener(this);
        }
    }
}
