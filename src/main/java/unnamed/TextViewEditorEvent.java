package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

/**
 * Immutable value type. The package-private constructor keeps subclasses inside this package.
 */
@AutoValue
public abstract class TextViewEditorEvent {
    TextViewEditorEvent() {
    }

    /**
     * The view from which this event occurred.
     */
    @NonNull
    public abstract TextView view();

    /**
     * The editor action which was performed on the view.
     */
    public abstract int actionId();

    /**
     * If the action was triggered by a key press, this will contain that event.
     */
    @Nullable
    public abstract KeyEvent keyEvent();

    @CheckResult
    @NonNull
    public static TextViewEditorEvent create(@NonNull TextView view, int actionId,
                                             @Nullable KeyEvent keyEvent) {
        // The only public way to build an event. keyEvent is null when no key press triggered the
        // action.
        return new EditorActionEvent(view, actionId, keyEvent);
    }
}
