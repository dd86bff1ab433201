/*
 * Writes table nodes as plain text through the context's writer. Each cell except the last one in
 * its parent is followed by a '|' and a space. Table bodies are wrapped in newlines, and a table
 * that has a following sibling ends with one newline.
 */
package unnamed;


/**
 * Renders table nodes as plain text, separating cells with {@code '|'}.
 */
public class MarkdownTableRenderer extends TableNodeDispatcher {

    private final SeparatedWriter writer;
    private final NodeRendererContext context;

    public MarkdownTableRenderer(NodeRendererContext context) {
        this.writer = context.getWriter();
        this.context = context;
    }

    /**
     * Reads next before visiting the child, so the walk continues from the sibling that was
     * captured before the visit. Only a TableCell with no next sibling goes to renderCell. Every
     * other child is handed to context.visit.
     */
    private void visitChildren(Node2 node) {
        Node2 child = node.getFirstChild();
        while (child != null) {
            Node2 next = child.getNext();
            if (child instanceof TableCell && next == null) {
                renderCell((TableCell) child);
            } else {
                context.visit(child);
            }
            child = next;
        }
    }

    // The last cell of a row is written without a trailing separator.
    private void renderCell(TableCell cell) {
        visitChildren(cell);
    }

    @Override
    protected void visitTable(DefaultView table) {
        visitChildren(table);
        // The newline is skipped when the table is the last sibling, so no blank line trails the
        // output.
        if (table.getNext() != null) {
            writer.writeString("\n");
        }
    }

    @Override
    protected void visitTableHead(Emphasis tableHead) {
        visitChildren(tableHead);
    }

    @Override
    protected void visitTableCell(TableCell cell) {
        visitChildren(cell);
        // For a row with cells A and B, A's text is followed by "| ". B is the last cell, so it
        // goes through renderCell and gets no separator.
        writer.writeChar('|');
        writer.writeSpace();
    }

    @Override
    protected void visitTableRow(StrongEmphasis tableRow) {
        visitChildren(tableRow);
    }

    @Override
    protected void visitTableBody(Heading tableBody) {
        writer.writeNewline();
        visitChildren(tableBody);
        writer.writeNewline();
    }
}
