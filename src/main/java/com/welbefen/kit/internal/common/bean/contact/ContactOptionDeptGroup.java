/*
 * Extends ContactOption with first and last flags and an inner order, so groups that share one
 * order value can be ranked among themselves.
 */
package com.welbefen.kit.internal.common.bean.contact;

public class ContactOptionDeptGroup extends ContactOption {
    private boolean isFirst;
    private boolean isLast;
    private int inOrder;
    /**
     * Holds the same type passed to super, so getContactType returns the same value the parent's
     * field holds.
     */
    private ContactType mContactType;

    public ContactOptionDeptGroup(ContactType type) {
        super(type);
        mContactType = type;
    }

    @Override
    public ContactType getContactType() {
        return mContactType;
    }

    public int getInOrder() {
        return inOrder;
    }

    @Override
    public int getParentDeptID() {
        return -999;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public void setInOrder(int inOrder) {
        this.inOrder = inOrder;
    }

    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }

    /**
     * Compares inOrder only when both orders match and the other item is also a group, so order 2
     * with inOrder 1 against order 2 with inOrder 3 gives -2; otherwise it falls back to the
     * difference of order values.
     */
    @Override
    public int compareTo(ContactOption another) {
        if (this.getOrder() == another.getOrder() && another instanceof ContactOptionDeptGroup) {
            return this.getInOrder() - ((ContactOptionDeptGroup) another).getInOrder();
        } else {
            return this.getOrder() - another.getOrder();
        }

    }
}
