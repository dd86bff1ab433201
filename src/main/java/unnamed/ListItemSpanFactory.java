/*
 * Builds a list item span from the render context's theme and the heading level required from the
 * given store.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


public class ListItemSpanFactory implements RequestHandler2 {

    @Override
    @Nullable
    public Object process(@NonNull RenderContext r, @NonNull TypedStore invoker) {
        return new ListItemMarkSpan(r.theme(), RichTextProps.HEADING_LEVEL.require(invoker));
    }
}
