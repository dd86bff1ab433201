/*
 * Callback receiving a non-null result holder of type T.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface ResultListener<T> {
    void onResult(@NonNull ResultHolder<T> result);
}
