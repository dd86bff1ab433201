package unnamed;

import android.content.Context;

/**
 * A ResourceCache kept in memory, made for the given context; release() drops every entry.
 */
public class ContextStrategy extends DefaultStrategy {
    private final Context context;

    public ContextStrategy(Context context) {
        this.context = context;
    }
}
