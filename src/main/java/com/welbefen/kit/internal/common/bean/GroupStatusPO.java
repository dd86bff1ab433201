/*
 * Keeps two integer counts for a group, members and updates, on top of AbstractPO; both are zero
 * until set.
 */
package com.welbefen.kit.internal.common.bean;

/**
 * Counters of a group.
 */
public class GroupStatusPO extends AbstractPO {
    private int members;
    private int updates;

    public int getMembers() {
        return members;
    }

    public void setMembers(int members) {
        this.members = members;
    }

    public int getUpdates() {
        return updates;
    }

    public void setUpdates(int updates) {
        this.updates = updates;
    }
}
