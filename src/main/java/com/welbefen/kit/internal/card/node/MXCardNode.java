/*
 * Abstract base for card nodes, holding shared attributes (type, id, display, align, sizes,
 * copyable, subtype) and a doubly linked tree in which each node knows its parent, its first and
 * last child, and its previous and next sibling. appendChild, prependChild, insertBefore and
 * insertAfter each call unlink on the moved node first, which removes it from its old position
 * before it is linked in again. unlink joins the node's former neighbours and updates the parent's
 * first or last child pointer. Subclasses supply getCopyValue.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

public abstract class MXCardNode implements Serializable {
    private String type;
    private String id;
    /**
     * Nodes start out displayed unless setDisplay(false) is called.
     */
    private boolean display = true;
    private String align;
    private int maxWidth;
    private int assignSize;
    /**
     * Starts false, so a subclass's getCopyValue that checks isCopyable returns null until this is
     * set.
     */
    private boolean copyable = false;

    /**
     * Defaults to an empty string rather than null, and is protected so subclasses can read it
     * directly in equals and hashCode.
     */
    protected String subtype = "";
    private MXCardNode parent = null;
    private MXCardNode firstChild = null;
    private MXCardNode lastChild = null;
    private MXCardNode prev = null;
    private MXCardNode next = null;

    public void appendChild(MXCardNode child) {
        // Unlinking first detaches the child from any earlier parent and siblings, so it cannot be
        // linked from two places.
        child.unlink();
        child.setParent(this);
        // For example, with children A and B, appending C sets B.next to C, C.prev to B and
        // lastChild to C.
        if (this.lastChild != null) {
            this.lastChild.next = child;
            child.prev = this.lastChild;
            this.lastChild = child;
        } else {
            // For a parent with no children, the new child becomes both first and last.
            this.firstChild = child;
            this.lastChild = child;
        }
    }

    public String getAlign() {
        return align;
    }

    public int getAssignSize() {
        return assignSize;
    }

    public MXCardNode getFirstChild() {
        return firstChild;
    }

    public String getId() {
        return id;
    }

    public MXCardNode getLastChild() {
        return lastChild;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public MXCardNode getNext() {
        return next;
    }

    public MXCardNode getParent() {
        return parent;
    }

    public MXCardNode getPrev() {
        return prev;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getType() {
        return type;
    }

    /**
     * When this node is the last child, the parent's lastChild moves to the sibling; that step
     * reads parent, so this node must then have a parent.
     */
    public void insertAfter(MXCardNode sibling) {
        sibling.unlink();
        sibling.next = this.next;
        if (sibling.next != null) {
            sibling.next.prev = sibling;
        }
        sibling.prev = this;
        this.next = sibling;
        sibling.parent = this.parent;
        if (sibling.next == null) {
            sibling.parent.lastChild = sibling;
        }
    }

    /**
     * Mirror of insertAfter: when this node is the first child, the parent's firstChild moves to
     * the sibling, so this node must then have a parent.
     */
    public void insertBefore(MXCardNode sibling) {
        sibling.unlink();
        sibling.prev = this.prev;
        if (sibling.prev != null) {
            sibling.prev.next = sibling;
        }
        sibling.next = this;
        this.prev = sibling;
        sibling.parent = this.parent;
        if (sibling.prev == null) {
            sibling.parent.firstChild = sibling;
        }
    }

    public boolean isCopyable() {
        return copyable;
    }

    public boolean isDisplay() {
        return display;
    }

    public void prependChild(MXCardNode child) {
        child.unlink();
        child.setParent(this);
        // The new child goes ahead of the current first child; lastChild stays the same.
        if (this.firstChild != null) {
            this.firstChild.prev = child;

            child.next = this.firstChild;
            this.firstChild = child;
        } else {
            this.firstChild = child;
            this.lastChild = child;
        }
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void setAssignSize(int assignSize) {
        this.assignSize = assignSize;
    }

    public void setCopyable(boolean copyable) {
        this.copyable = copyable;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setParent(MXCardNode parent) {
        this.parent = parent;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * For example, with children A, B and C, unlinking B sets A.next to C and C.prev to A;
     * unlinking A instead makes B the parent's firstChild. The node keeps its own children.
     */
    public void unlink() {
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
        // These links are cleared only after the neighbour updates above, which still need the old
        // values.
        this.parent = null;
        this.next = null;
        this.prev = null;
    }

    /**
     * Each subclass returns the text to copy for its node, or null when it has none.
     */
    public abstract String getCopyValue();
}
