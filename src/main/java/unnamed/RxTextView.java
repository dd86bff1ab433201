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
    public static InitialValueSource<TextChangeEvent> afterTextChangeEvents(TextView view) {
        return new TextViewChangeObservable(view);
    }
}
