package unnamed;

import androidx.annotation.NonNull;

import io.noties.markwon.SpannableBuilder;

/**
 * Visits the markdown node tree and writes the text and spans of each node into a builder.
 */
public interface RecyclerAdapter {

    @NonNull
    RenderContext renderContext();

    @NonNull
    TypedStore properties();

    @NonNull
    SpannableBuilder builder();

    void visitChildren(@NonNull Node2 parent);

    /**
     * Ends the current line before a block node starts.
     */
    void beforeNode(@NonNull Node2 node);

    /**
     * Ends a block node, adding the line break after it when more follows.
     */
    void afterNode(@NonNull Node2 node);

    int length();

    /**
     * Sets the spans made for the node's type over start..length().
     */
    void markNode(@NonNull Node2 node, int start);

    @NonNull
    default RenderContext getRenderContext() {
        return renderContext();
    }

    @NonNull
    default TypedStore getStore() {
        return properties();
    }

    @NonNull
    default TypedStore getRenderProps() {
        return properties();
    }

    @NonNull
    default SpannableBuilder getBuilder() {
        return builder();
    }

    /**
     * Renders one node type.
     */
    interface Binder2<N extends Node2> {
        void visit(@NonNull RecyclerAdapter adapter, @NonNull N node);
    }
}
