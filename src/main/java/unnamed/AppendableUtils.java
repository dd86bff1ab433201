package unnamed;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Appends to an Appendable, turning its IOException into an unchecked one.
 */
abstract class AppendableUtils {

    static void appendChar(@NonNull Appendable appendable, char c) {
        try {
            appendable.append(c);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private AppendableUtils() {
    }
}
