/*
 * Turns an optional raw string plus the current text into non-null text.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface TextFormatter2 {
	@NonNull
	CharSequence format(@Nullable String raw, @NonNull String currentText);
}
