/*
 * Adds rating fields to MXCardNode as plain get and set pairs and overrides getCopyValue to return
 * null.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

/**
 * Rating control: value stars chosen out of total. It gives no copy text.
 */
public class MXCardRateNode extends MXCardNode implements Serializable {
    private boolean disabled;
    private int total;
    /**
     * total and value are ints that start at 0 and are stored as given, with no check of one
     * against the other.
     */
    private int value;

    @Override
    public String getCopyValue() {
        return null;
    }

    public int getTotal() {
        return total;
    }

    public int getValue() {
        return value;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
