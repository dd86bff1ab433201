package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

/**
 * Resolves resources by name.
 */
public interface ItemResolver {

    /**
     * The resource names this resolver can resolve.
     */
    @NonNull
    Set<String> getNames();

    /**
     * Obtain a {@link ResourceContext.Style} by resource name.
     */
    @Nullable
    ResourceContext.Style resolve(@NonNull ResourceContext context, @NonNull String resName);
}
