package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Renders the tags collected by the parser through the tag renderers registered by name.
 */
public abstract class RenderState {

    /**
     * Renders the collected tags into the adapter's builder, then resets the loader.
     */
    public abstract void handleRequest(@NonNull RecyclerAdapter adapter, @NonNull AsyncListLoader loader);

    @Nullable
    public abstract BaseTagRenderer findResource(@NonNull String name);
}
