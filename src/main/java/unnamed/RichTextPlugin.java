package unnamed;

import androidx.annotation.NonNull;

import io.noties.markwon.core.CorePlugin;

/**
 * The core markdown plugin of the rich text message view (its Markwon is built without core).
 */
public class RichTextPlugin extends CorePlugin {

    @NonNull
    public static RichTextPlugin create() {
        return new RichTextPlugin();
    }

    protected RichTextPlugin() {
        super();
    }
}
