/*
 * Holds a work-circle feed as a mutable id and name pair; the id is 0 and the name null until they
 * are set.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * A feed of the work circle.
 */
public class FeedPO extends AbstractPO {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
