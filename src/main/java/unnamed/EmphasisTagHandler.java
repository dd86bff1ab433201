/*
 * Handles the tags i, em, cite and dfn by passing the context and store to whatever handler the
 * registry holds for TextNode, so their content is collected the same way as text. It returns null
 * when no such handler is registered and does not read the node argument.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Collection;

public class EmphasisTagHandler extends ContextAwareCollector {

    @Override
    @NonNull
    public Collection<String> getNames() {
        return Arrays.asList("i", "em", "cite", "dfn");
    }

    @Override
    @Nullable
    public Object collectFrom(@NonNull final RenderContext context,
                              @NonNull final TypedStore store,
                              @NonNull final ParseNode node) {
        final RequestHandler2 textNodeHandler = context.getRegistry()
            .getHandler(TextNode.class);
        if (textNodeHandler == null) {
            return null;
        }
        return textNodeHandler.process(context, store);
    }
}
