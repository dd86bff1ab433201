package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DefaultFactory  implements RequestHandler2{

    @Override
    public @Nullable
    Object process(@NonNull RenderContext renderContext, @NonNull TypedStore typedStore) {
        // Returns a new ItalicSpan (emphasis) on every call and ignores both arguments, so it never
        // returns null despite @Nullable.
        return new ItalicSpan();
    }
}
