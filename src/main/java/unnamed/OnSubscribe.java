/*
 * Single-method callback that is handed a non-null RefreshLayout as its emitter.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface OnSubscribe {
    void subscribe(@NonNull RefreshLayout emitter);
}
