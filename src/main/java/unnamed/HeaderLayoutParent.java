package unnamed;

/**
 * A list node that lays out headers and cells: a header spans the whole available width and a cell
 * takes the width of one cell. The sizes follow the node's own layout width once
 * updateAvailableSize has run.
 */
public class HeaderLayoutParent extends ComponentNode {
    private float availableWidth;
    private float cellWidth;

    /**
     * Takes the node's current layout width as the available width; cells fill it.
     */
    public void updateAvailableSize() {
        availableWidth = getLayoutWidth();
        cellWidth = availableWidth;
    }

    public float getAvailableWidth() {
        return availableWidth;
    }

    public float getCellWidth() {
        return cellWidth;
    }
}
