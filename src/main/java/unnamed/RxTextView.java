package unnamed;

import android.widget.TextView;

/**
 * Observables of text view events.
 */
public final class RxTextView {

    private RxTextView() {
        throw new AssertionError("No instances.");
    }

    /**
     * Emits the view's current text at once, then an event after every edit.
     */
    public static io.reactivex.Observable<TextChangeEvent> afterTextChangeEvents(TextView view) {
        return com.jakewharton.rxbinding2.widget.RxTextView.afterTextChangeEvents(view)
                .map(event -> TextChangeEvent.create(event.view(), event.editable()));
    }
}
