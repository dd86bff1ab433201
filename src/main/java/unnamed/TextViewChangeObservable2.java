/*
 * Emits a TextView's text as an RxJava stream. Each subscription attaches a TextWatcher that
 * passes the new text to the observer on every change, and disposing the subscription removes that
 * watcher. produceValue supplies the view's current text to the base class.
 */
package unnamed;

import io.reactivex.Observer;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

final class TextViewChangeObservable2 extends DeferredObservable<CharSequence> {
    private final TextView textView;

    TextViewChangeObservable2(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void emitTo(Observer<? super CharSequence> observer) {
        TextChangeListener listener = new TextChangeListener(this.textView, observer);
        // The observer gets its disposable before the watcher is attached, so it can dispose
        // before any change is delivered.
        observer.onSubscribe(listener);
        this.textView.addTextChangedListener(listener);
    }

    @Override
    protected CharSequence produceValue() {
        return this.textView.getText();
    }

    static final class TextChangeListener extends ListenerDisposable implements TextWatcher {
        private final Observer<? super CharSequence> observer;
        private final TextView view;

        TextChangeListener(TextView view, Observer<? super CharSequence> observer) {
            this.view = view;
            this.observer = observer;
        }

        /**
         * Only onTextChanged emits; the other two TextWatcher callbacks do nothing.
         */
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        protected void onDispose() {
            // Detaches this watcher, which stops further callbacks from the view.
            this.view.removeTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Guards against a change delivered after disposal, so the observer receives nothing
            // once it has disposed.
            if (!isDisposed()) {
                this.observer.onNext(s);
            }
        }
    }
}
