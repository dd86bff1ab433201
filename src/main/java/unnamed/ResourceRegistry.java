/*
 * Looks up a CardNodeHandler by string key and may return null. Instances are assembled through a
 * Builder with chained put calls.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ResourceRegistry {
    @Nullable
    CardNodeHandler get(String key);

    public abstract interface Builder {
        @NonNull
        Builder put(@NonNull String key, @Nullable CardNodeHandler handler);

        @NonNull
        ResourceRegistry build();
    }
}
