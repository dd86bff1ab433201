/*
 * Null checks that return their argument for inline use; the second throws NullPointerException
 * carrying the message's string form.
 */
package unnamed;

import androidx.annotation.Nullable;

final class ObjectUtils {
    static <T> T checkNotNull(T obj) {
        // throws NullPointerException when obj is null
        obj.getClass();
        return obj;
    }

    static <T> T checkNotNullWithMessage(T obj, @Nullable Object message) {
        if (obj != null) {
            return obj;
        } else {
            throw new NullPointerException(String.valueOf(message));
        }
    }
}
