/*
 * Renders a node tree as plain text. For each registered node type, register either writes the
 * node's own text or renders its children in turn through context.renderNode. Text is written
 * collapsed when the context asks for HTML escaping and written as it is otherwise. A newline
 * follows a block only when the block has a next sibling.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Writes the plain text of the nodes: the text of text nodes, the children of the others, with a
 * line break after each block.
 */
public class TextNodeRenderer implements EventRegistry {

    protected final NodeRendererContext context;
    private final SeparatedWriter writer;

    public TextNodeRenderer(NodeRendererContext context) {
        this.context = context;
        this.writer = context.getWriter();
    }

    @Override
    public Set<Class<? extends Node2>> getEventTypes() {
        return new HashSet<Class<? extends Node2>>(Arrays.asList(
                TextNode.class,
                TextNode2.class,
                StringLiteral.class,
                TextValueNode.class,
                LinkCard.class,
                LinkRequestKey.class,
                TildeValue.class,
                DelimiterNode.class,
                IntegerElement.class,
                SegmentNode.class,
                VisitableNode.class,
                VisitableElement.class,
                VisitableGraphElement.class
        ));
    }

    @Override
    public void register(Node2 node) {
        // Only these four types carry text of their own; every other registered type is handled as
        // a container of children.
        if (node instanceof TextNode) {
            writeText(((TextNode) node).getText());
        } else if (node instanceof TextNode2) {
            writeText(((TextNode2) node).getText());
        } else if (node instanceof StringLiteral) {
            writeText(((StringLiteral) node).getValue());
        } else if (node instanceof LinkCard) {
            writeText(((LinkCard) node).getTitle());
        } else {
            visitChildren(node);
            // The newline goes only between sibling blocks, so the last block leaves no trailing
            // line break.
            if (node instanceof BlockNode && node.getNext() != null) {
                writer.writeNewline();
            }
        }
    }

    private void writeText(String text) {
        // A node with no text writes nothing rather than failing.
        if (text == null) {
            return;
        }
        if (context.isEscapeHtml()) {
            writer.writeCollapsed(text);
        } else {
            writer.writeString(text);
        }
    }

    private void visitChildren(Node2 parent) {
        Node2 node = parent.getFirstChild();
        while (node != null) {
            // The next sibling is read before the child is rendered, so the walk does not rely on
            // the child's links after rendering.
            Node2 next = node.getNext();
            context.renderNode(node);
            node = next;
        }
    }
}
