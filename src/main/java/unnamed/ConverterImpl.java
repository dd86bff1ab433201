/*
 * Ignores the data store and returns a new RoundedMarginSpan built from the render context's theme
 * on every call.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ConverterImpl implements RequestHandler2 {

    @Override
    public @Nullable Object process(@NonNull RenderContext context, @NonNull TypedStore data) {
        return new RoundedMarginSpan(context.getTheme());
    }
}
