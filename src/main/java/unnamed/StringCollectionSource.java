/*
 * Tag renderer that holds a fixed collection of tag strings and draws nothing. The factories build
 * it from varargs or from a single value, and tags() returns the stored collection itself.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class StringCollectionSource extends BaseTagRenderer {
    private final Collection<String> values;

    StringCollectionSource(Collection<String> values) {
        super();
        this.values = values;
    }

    @NonNull
    public static StringCollectionSource of(@NonNull String... values) {
        // Arrays.asList keeps the varargs array as backing storage, so the list has a fixed size.
        return new StringCollectionSource(Arrays.asList(values));
    }

    @NonNull
    public static StringCollectionSource ofSingle(@NonNull String value) {
        // A single tag is held in an immutable one-element set.
        return new StringCollectionSource(Collections.singleton(value));
    }

    @NonNull
    @Override
    public Collection<String> tags() {
        return values;
    }

    /**
     * Rendering is a no-op; the class only supplies its tags.
     */
    @Override
    public void render(
            @NonNull RecyclerAdapter adapter,
            @NonNull RenderState state,
            @NonNull ParseNode content
    ) {
    }
}
