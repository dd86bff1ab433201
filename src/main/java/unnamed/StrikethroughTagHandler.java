/*
 * Renders s and del tags as strikethrough by setting a span on the builder from the node's start
 * to its end. Because useSpanExtension is fixed to true, the span always comes from the factory
 * registered for TildeValue in the render context. If no factory is registered, the span passed on
 * is null.
 */
package unnamed;

import android.text.style.StrikethroughSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Collection;

public class StrikethroughTagHandler extends BaseTagRenderer {
    private static final boolean useSpanExtension = true;

    @Override
    @NonNull
    public Collection<String> tags() {
        return Arrays.asList("s", "del");
    }

    @Override
    public void render(@NonNull RecyclerAdapter tree, @NonNull RenderState state, @NonNull ParseNode node) {
        // For a root node, the children of its branch are rendered before the span is set.
        if (node.isRoot()) {
            renderChildren(tree, state, node.getBranch());
        }

        // 使用扩展
        final Object span = useSpanExtension ? resolveSpanExtension(tree) : new StrikethroughSpan();

        SpanUtils.setSpans(tree.getBuilder(), span, node.start(), node.end());
    }

    @Nullable
    private static Object resolveSpanExtension(@NonNull RecyclerAdapter tree) {
        // 尝试获得扩展
        final RenderContext renderContext = tree.getRenderContext();
        // The factory is looked up by the TildeValue class and, if found, is given the render
        // context and the tree's render props.
        final RequestHandler2 extension = renderContext.getSpanFactories().get(TildeValue.class);
        if (extension == null) {
            return null;
        }

        // 获得span
        return extension.process(renderContext, tree.getRenderProps());
    }
}
