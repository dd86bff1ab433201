/*
 * Wraps the render context's value in a new ParsedValue on each call; the global store is not
 * read.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SimpleValueFactory implements RequestHandler2 {


    @Override
    public @Nullable
    Object process(@NonNull RenderContext context, @NonNull TypedStore globalStore) {
        return new ParsedValue(context.getValue());
    }

}
