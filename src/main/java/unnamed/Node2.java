/*
 * Keeps each node's children as a doubly linked list, with the parent holding its first and last
 * child. Every move starts by unlinking the moved node, so a node sits in at most one place.
 * unlink patches both neighbours, or the parent's end pointers when the node was first or last.
 * The methods keep the first child's previous link and the last child's next link null.
 */
package unnamed;

/**
 * A node of the markdown tree: linked to its parent, its first and last child and its siblings.
 * accept hands the node to the visitor's method for its type.
 */
public abstract class Node2 {

    private Node2 parent = null;
    private Node2 firstChild = null;
    private Node2 lastChild = null;
    private Node2 prev = null;
    private Node2 next = null;

    public abstract void accept(CardVisitor visitor);

    public Node2 getNext() {
        return next;
    }

    public Node2 getPrevious() {
        return prev;
    }

    public Node2 getFirstChild() {
        return firstChild;
    }

    public Node2 getLastChild() {
        return lastChild;
    }

    public Node2 getParent() {
        return parent;
    }

    protected void setParent(Node2 parent) {
        this.parent = parent;
    }

    public void appendChild(Node2 child) {
        // Appending a node that is already a child of this node moves it: for children A, B, C,
        // appendChild(A) gives B, C, A.
        child.unlink();
        // Going through setParent lets a subclass override see the new parent, whereas insertAfter
        // and insertBefore assign the field directly.
        child.setParent(this);
        if (this.lastChild != null) {
            this.lastChild.next = child;
            child.prev = this.lastChild;
            this.lastChild = child;
        } else {
            this.firstChild = child;
            this.lastChild = child;
        }
    }

    public void prependChild(Node2 child) {
        child.unlink();
        child.setParent(this);
        if (this.firstChild != null) {
            this.firstChild.prev = child;
            child.next = this.firstChild;
            this.firstChild = child;
        } else {
            this.firstChild = child;
            this.lastChild = child;
        }
    }

    /** Takes the node out of the tree, joining its siblings. */
    public void unlink() {
        // For B in A, B, C this sets A.next to C and C.prev to A; if B were the first child, the
        // parent's firstChild would become C.
        if (this.prev != null) {
            this.prev.next = this.next;
        } else if (this.parent != null) {
            this.parent.firstChild = this.next;
        }
        if (this.next != null) {
            this.next.prev = this.prev;
        } else if (this.parent != null) {
            this.parent.lastChild = this.prev;
        }
        this.parent = null;
        this.next = null;
        this.prev = null;
    }

    public void insertAfter(Node2 sibling) {
        sibling.unlink();
        sibling.next = this.next;
        if (sibling.next != null) {
            sibling.next.prev = sibling;
        }
        sibling.prev = this;
        this.next = sibling;
        sibling.parent = this.parent;
        // The parent's lastChild moves only when the sibling lands at the end; with no parent, the
        // pair is linked but belongs to no child list.
        if (sibling.next == null && sibling.parent != null) {
            sibling.parent.lastChild = sibling;
        }
    }

    public void insertBefore(Node2 sibling) {
        sibling.unlink();
        sibling.prev = this.prev;
        if (sibling.prev != null) {
            sibling.prev.next = sibling;
        }
        sibling.next = this;
        this.prev = sibling;
        sibling.parent = this.parent;
        if (sibling.prev == null && sibling.parent != null) {
            sibling.parent.firstChild = sibling;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + describe() + "}";
    }

    /** The node's own values for toString, "" when it has none. */
    protected String describe() {
        return "";
    }
}
