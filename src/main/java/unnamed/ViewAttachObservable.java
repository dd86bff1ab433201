package unnamed;

import io.reactivex.Observer;
import io.reactivex.Observable;
import android.view.View;

final class ViewAttachObservable extends Observable<AttachEvent> {
    private final View view;

    ViewAttachObservable(View view) {
        this.view = view;
    }

    @Override
    protected void subscribeActual(Observer<? super AttachEvent> observer) {
        // When validation fails, no listener is registered at all.
        if (!ObserverValidator.validate(observer)) {
            return;
        }
        AttachListener listener = new AttachListener(view, observer);
        // The observer gets the disposable before registration, so it can dispose before any event
        // arrives.
        observer.onSubscribe(listener);
        view.addOnAttachStateChangeListener(listener);
    }

    static final class AttachListener extends AbstractDisposable
            implements View.OnAttachStateChangeListener {
        private final View view;
        private final Observer<? super AttachEvent> observer;

        AttachListener(View view, Observer<? super AttachEvent> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        protected void onDispose() {
            // Disposing unregisters from the view, which then no longer holds this observer.
            view.removeOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            // Callbacks arriving after disposal are dropped.
            if (!isDisposed()) {
                observer.onNext(AttachedEvent.create(view));
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (!isDisposed()) {
                observer.onNext(DetachedEvent.create(view));
            }
        }
    }
}
