/*
 * Subscribing attaches a TextWatcher that forwards each completed edit as an event holding the
 * view and its Editable, and disposing the subscription detaches that watcher.
 */
package unnamed;

import io.reactivex.Observer;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Emits a TextChangeEvent after every edit. getInitialValue supplies the current text as the initial
 * value.
 */
final class TextViewChangeObservable extends com.jakewharton.rxbinding2.InitialValueObservable<TextChangeEvent> {

    private final TextView view;

    TextViewChangeObservable(final TextView view) {
        this.view = view;
    }

    @Override
    protected void subscribeListener(Observer<? super TextChangeEvent> observer) {
        // The watcher is added only if the observer did not dispose during onSubscribe, so no
        // listener is left attached.
        TextChangeSubscription subscription = new TextChangeSubscription(view, observer);
        observer.onSubscribe(subscription);
        if (!subscription.isDisposed()) {
            view.addTextChangedListener(subscription);
        }
    }

    @Override
    protected TextChangeEvent getInitialValue() {
        // The initial event carries the view's editable text as it is at subscription time.
        return TextChangeEvent.create(view, view.getEditableText());
    }

    final static class TextChangeSubscription extends ListenerDisposable implements TextWatcher {
        private final TextView view;
        private final Observer<? super TextChangeEvent> observer;

        TextChangeSubscription(TextView view, Observer<? super TextChangeEvent> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // No Operation
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // No Operation
        }

        /**
         * Only this callback emits, so each edit yields one event carrying the text after the
         * change.
         */
        @Override
        public void afterTextChanged(Editable s) {
            observer.onNext(TextChangeEvent.create(view, s));
        }

        @Override
        protected void onDispose() {
            // Removing this watcher stops further events from reaching the observer.
            view.removeTextChangedListener(this);
        }
    }

}
