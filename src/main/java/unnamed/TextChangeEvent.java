package unnamed;

import android.text.Editable;
import android.widget.TextView;

/**
 * A text view after an edit, with its text at that moment.
 */
public final class TextChangeEvent {

    private final TextView view;
    private final Editable editable;

    private TextChangeEvent(TextView view, Editable editable) {
        this.view = view;
        this.editable = editable;
    }

    public static TextChangeEvent create(TextView view, Editable editable) {
        return new TextChangeEvent(view, editable);
    }

    public TextView view() {
        return view;
    }

    public Editable editable() {
        return editable;
    }
}
