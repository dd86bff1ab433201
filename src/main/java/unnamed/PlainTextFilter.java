/*
 * TextFormatter2 that ignores the user name and returns the text unchanged, with no formatting
 * applied.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PlainTextFilter implements TextFormatter2 {


    @Override
    @NonNull
    public CharSequence format(@Nullable String userName, @NonNull String text) {
        return text;
    }
}
