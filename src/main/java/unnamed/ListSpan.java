package unnamed;

/**
 * A list in the rendered text; a nested list keeps the list it sits in as its parent.
 */
public class ListSpan {
    private final ListSpan parent;

    public ListSpan(ListSpan parent) {
        this.parent = parent;
    }

    public ListSpan getParent() {
        return parent;
    }
}
