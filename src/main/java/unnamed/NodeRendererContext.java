package unnamed;

/**
 * What a node renderer of a text renderer gets: the writer, the rendering of child nodes and the
 * renderer's settings. An implementation overrides render or renderNode.
 */
public interface NodeRendererContext {

    SeparatedWriter getWriter();

    default void render(Node2 node) {
        renderNode(node);
    }

    default void renderNode(Node2 node) {
        render(node);
    }

    default void visit(Node2 node) {
        renderNode(node);
    }

    /**
     * Whether line breaks and runs of white space are collapsed into single spaces.
     */
    default boolean isEscapeHtml() {
        return false;
    }

    default boolean isSoftBreakAsLineBreak() {
        return false;
    }
}
