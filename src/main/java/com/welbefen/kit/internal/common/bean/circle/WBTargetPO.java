/*
 * Identifies a request or activity target by a numeric id and a type string. The id is 0 until
 * set, and the type is not checked.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * The target of a request or activity.
 */
public class WBTargetPO extends AbstractPO {
    private int id;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
