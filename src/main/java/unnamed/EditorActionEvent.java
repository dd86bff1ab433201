/*
 * Immutable value holding a TextView, an editor action ID and an optional KeyEvent, with
 * value-based equals, hashCode and toString.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class EditorActionEvent extends TextViewEditorEvent {
    private final TextView view;
    private final int actionId;
    private final KeyEvent keyEvent;

    EditorActionEvent(TextView view, int actionId, @Nullable KeyEvent keyEvent) {
        // The view is required because equals and hashCode call methods on it; only keyEvent may
        // be null.
        if (view == null) {
            throw new NullPointerException("Null view");
        }
        this.view = view;
        this.actionId = actionId;
        this.keyEvent = keyEvent;
    }

    @Override
    public int actionId() {
        return actionId;
    }

    @Nullable
    @Override
    public KeyEvent keyEvent() {
        return keyEvent;
    }

    @NonNull
    @Override
    public TextView view() {
        return view;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares against any TextViewEditorEvent through its accessors, so another
        // implementation with the same three values is equal.
        if (o instanceof TextViewEditorEvent) {
            TextViewEditorEvent that = (TextViewEditorEvent) o;
            return this.view.equals(that.view())
                    && this.actionId == that.actionId()
                    && (this.keyEvent == null ? that.keyEvent() == null : this.keyEvent.equals(that.keyEvent()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplying by 1000003 before each XOR mixes the fields in order, so moving values
        // between fields generally changes the hash; a null keyEvent contributes 0.
        int h = 1;
        h *= 1000003;
        h ^= view.hashCode();
        h *= 1000003;
        h ^= actionId;
        h *= 1000003;
        h ^= (keyEvent == null) ? 0 : keyEvent.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "TextViewEditorActionEvent{"
                + "view=" + view + ", "
                + "actionId=" + actionId + ", "
                + "keyEvent=" + keyEvent
                + "}";
    }
}
