package unnamed;

/**
 * A markdown node that takes part in block structure (paragraphs, headings, emphasis, text):
 * a Node2 whose parent is set through setParent(ListNode), which block nodes check.
 */
public abstract class ListNode extends Node2 {

    protected void setParent(ListNode parent) {
        super.setParent(parent);
    }
}
