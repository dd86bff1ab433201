/*
 * Holds a thread's update and share counts as plain ints. They start at 0 and are stored as given,
 * with no check against negative values.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * The counters of a thread.
 */
public class WBThreadStatusPO extends AbstractPO {
    private int updates;
    private int shares;

    public int getUpdates() {
        return updates;
    }

    public void setUpdates(int updates) {
        this.updates = updates;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }
}
