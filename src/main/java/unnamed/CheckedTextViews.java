/*
 * Static helper, never instantiated, that returns a consumer writing each Boolean it accepts into
 * a CheckedTextView's checked state.
 */
package unnamed;

import android.widget.CheckedTextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

public final class CheckedTextViews {
    private CheckedTextViews() {
        throw new AssertionError("No instances.");
    }

    /**
     * An action which sets the checked property of {@code view}.
     */
    @CheckResult
    @NonNull
    public static ValueConsumer<? super Boolean> checkedConsumer(@NonNull final CheckedTextView view) {
        // Fails fast on a null view when the consumer is created, not when the first value
        // arrives.
        ObserverValidator.checkNotNull(view, "view == null");
        return new ValueConsumer<Boolean>() {
            @Override
            public void accept(Boolean checked) {
                view.setChecked(checked);
            }
        };
    }
}
