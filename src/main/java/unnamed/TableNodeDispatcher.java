/*
 * Abstract registry that claims five node classes and routes each registered node to a matching
 * abstract visit method. getEventTypes names the classes handled, register dispatches by
 * instanceof, and subclasses supply the five visit methods.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

abstract class TableNodeDispatcher implements EventRegistry {

    @Override
    public Set<Class<? extends Node2>> getEventTypes() {
        // Builds a new mutable set on every call, so changes by one caller do not affect later
        // results.
        return new HashSet<Class<? extends Node2>>(
                Arrays.asList(
                        DefaultView.class,
                        StrongEmphasis.class,
                        Emphasis.class,
                        Heading.class,
                        TableCell.class
                )
        );
    }

    /**
     * Checks run in the listed order and the first match wins; a node of any other type is
     * ignored. For example, a StrongEmphasis goes to visitTableRow and a Heading to
     * visitTableBody.
     */
    @Override
    public void register(Node2 listNode) {
        if (listNode instanceof DefaultView) {
            visitTable((DefaultView) listNode);
        } else if (listNode instanceof StrongEmphasis) {
            visitTableRow((StrongEmphasis) listNode);
        } else if (listNode instanceof Emphasis) {
            visitTableHead((Emphasis) listNode);
        } else if (listNode instanceof Heading) {
            visitTableBody((Heading) listNode);
        } else if (listNode instanceof TableCell) {
            visitTableCell((TableCell) listNode);
        }
    }

    protected abstract void visitTable(DefaultView tablesNode);

    protected abstract void visitTableHead(Emphasis tableHead);

    protected abstract void visitTableCell(TableCell tableCell);

    protected abstract void visitTableRow(StrongEmphasis tableRow);

    protected abstract void visitTableBody(Heading tableBody);
}
