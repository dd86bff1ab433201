/*
 * Single-method callback whose result argument may be null, per @Nullable.
 */
package unnamed;

import androidx.annotation.Nullable;

public interface Listener {
    void onResult(@Nullable OnLoadMoreListener result);
}
