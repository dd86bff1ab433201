/*
 * Renders a tag by asking the subclass for the spans of a parse node and setting them over the
 * node's start-to-end range. For a root node, the children of its branch are visited first, so
 * their handling runs before the node's own spans are set.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;

/**
 * A tag renderer that sets the spans it makes for a tag over the tag's text.
 */
public abstract class ContextAwareCollector extends BaseTagRenderer {

    @NonNull
    public abstract Collection<String> getNames();

    @Nullable
    public abstract Object collectFrom(@NonNull RenderContext renderContext, @NonNull TypedStore typedStore,
            @NonNull ParseNode parseNode);

    @NonNull
    @Override
    public Collection<String> getSupportedTags() {
        return getNames();
    }

    @Override
    public void handleTag(@NonNull RecyclerAdapter adapter, @NonNull RenderState state, @NonNull ParseNode node) {
        if (node.isRoot()) {
            visitChildren(adapter, state, node.getBranch());
        }
        // A null result means the node gets no spans.
        final Object spans = collectFrom(adapter.renderContext(), adapter.properties(), node);
        if (spans != null) {
            SpanUtils.setSpans(adapter.builder(), spans, node.start(), node.end());
        }
    }
}
