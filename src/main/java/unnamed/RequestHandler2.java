/*
 * Handles one request from a render context and store; may return null.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface RequestHandler2 {
    @Nullable
    Object process(@NonNull RenderContext renderContext, @NonNull TypedStore data);
}
