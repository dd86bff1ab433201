package unnamed;

/**
 * A cell of a table: a header cell or a body cell, with its column's alignment (null for none).
 */
public class TableCell extends VisitableElement {

    private boolean header;
    private Alignment alignment;

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public enum Alignment {
        LEFT, CENTER, RIGHT
    }
}
